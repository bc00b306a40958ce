/*
 * Tests PrivacyAndTermsActivity against consents stored in Realm and a user record on the fake
 * server. Before each test, the logged user "42" is stored with wallet "ABC", a second wallet
 * "XYZ" is written to Realm, and the backend gets a "42" entry for "XYZ" to receive consents. Each
 * test then compares what the server received (sent) with what Realm holds (stored) for brand
 * "XYZ".
 */
package com.renrafen.vending.ui.activity

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.latestDialog
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyAndTermsActivityTest {
    @get:Rule
    val rule = BackendRule()

    @Before
    fun wallets() {
        storeLoggedUser("42", "ABC")
        // The XYZ wallet row is committed in its own transaction, and use closes the instance
        // afterwards.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealm(WalletRealmEntity("XYZ").apply { walletName = "Xyz Vending" }) } }
        // Without this entry, sent() would fail on its !! because users["42"]["XYZ"] would be
        // null.
        rule.backend.addUser("42", "XYZ", "0.00")
    }

    /**
     * setClass keeps the extras already put on the intent but points it at
     * PrivacyAndTermsActivity. idle() after setup lets loading and queued work finish before the
     * test touches the views.
     */
    private fun open(intent: Intent): PrivacyAndTermsActivity =
        Robolectric.buildActivity(PrivacyAndTermsActivity::class.java, intent.setClass(ApplicationProvider.getApplicationContext(), PrivacyAndTermsActivity::class.java))
            .setup().get().also { idle() }

    /**
     * Reads XYZ's stored consents through a default Realm instance that use closes after the
     * query.
     */
    private fun stored() = Realm.getDefaultInstance().use { PrivacyAndTermsDAO.getPrivacyAndTermsByBrand("XYZ", it) }

    /**
     * Reads one boolean from the walletPrivacy object the fake server keeps for user 42 on wallet
     * XYZ. It throws if the user, the wallet or the key is missing.
     */
    private fun sent(consent: String) = rule.backend.users["42"]!!["XYZ"]!!.getAsJsonObject("walletPrivacy").get(consent).asBoolean

    @Test
    fun acceptingWithoutPromotionsAsksFirstThenSavesTheConsentsAndSwitchesTheWallet() {
        // Legal content starts as not accepted, which puts the screen on the accept path that the
        // switch-wallet extras open.
        RealmManager.savePrivacyAndTerms(PrivacyAndTermsRealmEntity().apply { userId = "42"; walletBrand = "XYZ"; legalContentAccepted = false })
        // As MultiWalletManager opens it when the user switches to a wallet whose terms aren't accepted.
        val activity = open(Intent().putExtra("WALLET_BRAND", "XYZ").putExtra("SWITCH_WALLET_TYPE", "USER_CHANGE_WALLET"))
        activity.requireViewById<View>(R.id.privacyPolicy_switch).performClick()
        activity.requireViewById<View>(R.id.confirmButton).performClick()
        // Switching on privacy and confirming is expected to raise a dialog before anything is
        // sent. Its primary button confirms the choice.
        latestDialog().findViewById<View>(R.id.alert_primary_btn)!!.performClick()
        idle()

        // Only the privacy switch was clicked, so legal acceptance arrives as true and promotional
        // communication as false. The same acceptance is also saved in Realm, XYZ becomes the
        // current wallet, and the activity finishes.
        assertTrue(sent("legalContentAccepted"))
        assertFalse(sent("promotionalCommunication"))
        assertTrue(stored().legalContentAccepted)
        assertEquals("XYZ", UserWalletDAO.getCurrentWalletBrand())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun changingAConsentSendsItWithTheOthersAsStored() {
        // Every consent gets an explicit value. This lets the test check that an untouched
        // consent, such as personalDataTransfer (true), is sent beside the changed one as stored.
        RealmManager.savePrivacyAndTerms(PrivacyAndTermsRealmEntity().apply {
            userId = "42"; walletBrand = "XYZ"; legalContentAccepted = true; personalDataElaboration = false
            personalDataTransfer = true; promotionalCommunication = false; promotionalNoProfilingCommunication = false
        })
        // With ABOUT_INFO set to true, the screen is expected to stay open after a change, as the
        // final assertion checks.
        val activity = open(Intent().putExtra(WalletPrivacyAndTermsFragment.ABOUT_INFO, true).putExtra("WALLET_BRAND", "XYZ"))
        // One click flips promotionalCommunication from false to true. The change is expected to
        // be sent and saved with no confirm button pressed.
        activity.requireViewById<View>(R.id.promo_switch).performClick()
        idle()

        assertTrue(sent("promotionalCommunication"))
        assertTrue(sent("personalDataTransfer"))
        assertTrue(stored().promotionalCommunication)
        assertFalse(activity.isFinishing)
    }
}
