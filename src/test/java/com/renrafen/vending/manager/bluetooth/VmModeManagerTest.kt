/*
 * Tests how VmModeManager builds the payment modes offered for a machine and the usage steps shown
 * for a mode. Each test stores a logged user with an ABC wallet through the shared fixtures and
 * then calls the manager. The manager is created on first use, inside a test, after the rule has
 * started. Server answers are StartConnectionResponse objects parsed from JSON here, so the mode
 * calls themselves make no network request.
 */
package com.renrafen.vending.manager.bluetooth

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.renrafen.vending.BackendRule
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.FreeVendMultiTypeMode
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.WalletMode
import com.renrafen.vending.persistence.entity.PromoRealmEntity
import com.renrafen.vending.persistence.entity.PromoStringsRealmEntity
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storeUserWallet
import com.renrafen.vending.storedWallet
import com.renrafen.vending.util.network.models.StartConnectionResponse
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VmModeManagerTest {
    @get:Rule
    val rule = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
    private val manager by lazy { VmModeManager(app.resources) }

    /**
     * Fills the required lists, the token and the flag with empty or default values, and appends
     * the test's own fields after them in the same JSON object.
     */
    private fun response(json: String) = Gson().fromJson(
        """{"activeVmServices":[],"activeWelfareServices":[],"paymentMethods":[],"sessionToken":1,"toUseCustomPrices":false,$json}""",
        StartConnectionResponse::class.java
    )

    @Test
    fun theModesOfAMachineComeByPriorityWithoutTheDuplicateFreeVendAndWithTheWalletOnlyWhereDue() {
        storeLoggedUser(brand = "ABC")
        storeUserWallet("ABC", "ABC")
        // Sets 3 free vends and 2 cold ones on the stored wallet, inside a transaction because
        // Realm objects change only there.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { storedWallet("ABC").apply { walletFreeVend = 3; walletFreeVendCold = 2 } } }
        val response = response(
            """"paymentMethods":[{"paymentMethodType":"CREDIT_CARD","paymentMethodId":"c1","paymentMethodName":"Visa","paymentMethodIdentifier":"1234"}],
               "activeVmServices":[{"vmServiceType":"FREE_VEND","vmServiceMessage":"Free","vmServiceSelections":{"11":1,"12":2}}]"""
        )
        val drinks = VendingMachine("00:00:01:00:00:01", "ABC1000001*", 1)

        // Online modes come from the response and offline ones from the machine and the stored
        // wallet. Adding both lists gives two free-vend modes before the duplicate check.
        val modes = manager.getOnlineModes(response)
        modes.addAll(manager.calculateOfflineVmModes(drinks, response))
        manager.checkDuplicateAndAddWallet(modes, drinks, false, false)
        // After the check a single free-vend mode comes first, the wallet next and the card from
        // paymentMethods last.
        assertEquals(listOf(FreeVendMultiTypeMode::class, WalletMode::class, CreditCardMode::class), modes.map { it::class })
        // The expected 5 equals the stored 3 + 2, while the service's selections add up to 1 + 2 =
        // 3.
        assertEquals(5, (modes[0] as FreeVendMultiTypeMode).totalFreeVend)

        // The same response for the fridge, without offline modes; here the check adds no wallet
        // mode, so only the free vend and the card remain.
        val fridgeModes = manager.getOnlineModes(response)
        manager.checkDuplicateAndAddWallet(fridgeModes, VendingMachine("00:00:08:00:00:01", "ABC8000001*", 8), false, false)
        assertEquals(listOf(FreeVendMultiTypeMode::class, CreditCardMode::class), fridgeModes.map { it::class })
    }

    @Test
    fun theStepsOfAModeFollowTheMachineAndTheStoredComboPromo() {
        storeLoggedUser(brand = "ABC")
        storeUserWallet("ABC", "ABC")
        // One wallet mode serves every call, so only the machine and the stored promos change
        // between the assertions.
        val wallet = manager.getWalletMode(false)
        val steps = { vm: VendingMachine -> manager.getWayToUseFromMode(vm, wallet).map { it.text } }
        val fridge = VendingMachine("00:00:08:00:00:01", "ABC8000001*", 8)
        val drinks = VendingMachine("00:00:01:00:00:01", "ABC1000001*", 1)

        assertEquals(listOf("Open the fridge door and take your products", "Close the door to complete the purchase"), steps(fridge))
        assertEquals(listOf("Insert coins or notes to top up", "Choose a product and buy it with your credit"), steps(drinks))
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.copyToRealm(PromoRealmEntity().apply { promoType = "DISCOUNT"; promoStringsList = RealmList() })
            }
        }
        // A stored DISCOUNT promo leaves the drinks machine's steps as they were.
        assertEquals(listOf("Insert coins or notes to top up", "Choose a product and buy it with your credit"), steps(drinks))
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.copyToRealm(PromoRealmEntity().apply {
                    promoType = "COMBO"
                    promoStringsList = RealmList<PromoStringsRealmEntity>().apply { add(PromoStringsRealmEntity().apply { promoDescription = "A coffee and a croissant for 2 euros" }) }
                })
            }
        }
        // A stored COMBO promo's description takes the place of the second drinks-machine step.
        assertEquals(listOf("Insert coins or notes to top up", "A coffee and a croissant for 2 euros"), steps(drinks))
    }
}
