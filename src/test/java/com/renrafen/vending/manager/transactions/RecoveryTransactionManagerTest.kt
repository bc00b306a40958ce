package com.renrafen.vending.manager.transactions

import android.app.Activity
import com.renrafen.vending.BackendRule
import com.renrafen.vending.persistence.dao.LogDAO
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storeUnsentPurchase
import com.renrafen.vending.storedTransaction
import com.renrafen.vending.storedWallet
import com.renrafen.vending.ui.activity.MainPageActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class RecoveryTransactionManagerTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * This is a new list for each test, because JUnit creates a new instance for every test
     * method.
     */
    private val calls = mutableListOf<String>()
    private val callback = object : RecoveryTransactionManager.RecoveryTransactionCallback {
        override fun onMoveToHome() { calls.add("home") }
        override fun onRecoverySuccess(activity: Activity) { calls.add("success") }
        override fun successWithNoNfcOrTransaction(activity: Activity) { calls.add("nothing") }
    }
    private val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()

    @Test
    fun pendingTransactionsAreSentAndMarkedAndNothingPendingSendsNothing() {
        storeLoggedUser(credit = "10.00")
        rule.backend.addUser("42", "ABC", "10.00")

        // With no unsent purchase stored, the manager reports that there is nothing to do and the
        // server receives no transaction.
        RecoveryTransactionManager().makeRecoveryCall(false, activity, callback)
        assertEquals(listOf("nothing"), calls)
        assertEquals(0, rule.backend.transactions.size)

        storeUnsentPurchase("t1", "10.00", "7.00")
        RecoveryTransactionManager().makeRecoveryCall(false, activity, callback)
        assertEquals(listOf("nothing", "success"), calls)
        // Once it is sent, the purchase has creditSent set to 1 and the wallet holds the 7.00
        // given to the fixture.
        assertEquals(1, storedTransaction("t1").creditSent)
        assertEquals(BigDecimal("7.00"), storedWallet().walletCredit)
    }

    @Test
    fun anErrorIsLoggedAndShownAndNothingIsMarked() {
        storeLoggedUser(credit = "10.00")
        storeUnsentPurchase("t1", "10.00", "7.00")

        // The backend has no user 42 in this test. No callback runs, RECOVERY_ERROR is logged,
        // creditSent stays 0 and a dialog is shown.
        RecoveryTransactionManager().makeRecoveryCall(false, activity, callback)

        assertEquals(emptyList<String>(), calls)
        assertEquals(0, storedTransaction("t1").creditSent)
        val logged = Realm.getDefaultInstance().use { realm -> LogDAO.getLogEntries(realm)!!.map { it.eventType } }
        assertEquals(listOf("RECOVERY_ERROR"), logged)
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
    }
}
