/*
 * Robolectric tests of AppLifecycleListener against the backend started by BackendRule. They check
 * that BLE_NAME_FOR_PP is emptied on start and on stop, and when stored unsent transactions are
 * sent on resume. resumeAfter pauses a given activity and then resumes the process owner, so the
 * listener sees which activity was paused last.
 */
package com.renrafen.vending

import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class AppLifecycleListenerTest {
    @get:Rule
    val rule = BackendRule()

    private val listener = AppLifecycleListener(ApplicationProvider.getApplicationContext())
    private val owner = ProcessLifecycleOwner.get()

    @Test
    fun bleNameForPrivacyPolicyIsClearedOnStartAndStop() {
        SharedPreferenceManager.get().save("BLE_NAME_FOR_PP", "ABC1234567")
        listener.onStart(owner)
        assertEquals("", SharedPreferenceManager.get().getString("BLE_NAME_FOR_PP", null))

        SharedPreferenceManager.get().save("BLE_NAME_FOR_PP", "ABC1234567")
        listener.onStop(owner)
        assertEquals("", SharedPreferenceManager.get().getString("BLE_NAME_FOR_PP", null))
    }

    /**
     * The first three resumes must send nothing: after MainPageActivity, after
     * SplashScreenActivity, and after another activity while bleConnected is true.
     */
    @Test
    fun recoveryRunsOnResumeOnlyAfterAnActivityOtherThanMainPageOrSplash() {
        storeLoggedUser()
        rule.backend.addUser("42", "ABC", "10.00")
        storeUnsentPurchase("t1", "10.00", "8.50")

        resumeAfter(Robolectric.buildActivity(MainPageActivity::class.java).get())
        resumeAfter(Robolectric.buildActivity(SplashScreenActivity::class.java).get())
        // bleConnected is shared static state that the rule does not reset, so the test sets it
        // back to false itself.
        SmartVendingApplication.bleConnected = true
        resumeAfter(Robolectric.buildActivity(Activity::class.java).get())
        assertEquals(0, rule.backend.transactions.size)

        SmartVendingApplication.bleConnected = false
        resumeAfter(Robolectric.buildActivity(Activity::class.java).get())
        // The purchase from 10.00 to 8.50 is sent as 1.50, the difference, and the stored address
        // AA:BB:CC:DD:EE:FF arrives without colons. Afterwards creditSent is 1 and the wallet
        // holds 8.50.
        val sent = rule.backend.transactions.single()
        assertEquals("PURCHASE", sent.get("transactionType").asString)
        assertEquals("1.50", sent.get("transactionAmount").asString)
        assertEquals("AABBCCDDEEFF", sent.get("bleAddress").asString)
        assertEquals(1, storedTransaction("t1").creditSent)
        assertEquals(BigDecimal("8.50"), storedWallet().walletCredit)

        // Once creditSent is 1, a further resume sends nothing new.
        resumeAfter(Robolectric.buildActivity(Activity::class.java).get())
        assertEquals(1, rule.backend.transactions.size)
    }

    @Test
    fun noRecoveryWithoutALoggedInUser() {
        // With no storeLoggedUser call there is no logged-in user, and the purchase stays unsent.
        storeUnsentPurchase("t1", "10.00", "8.50")
        resumeAfter(Robolectric.buildActivity(Activity::class.java).get())
        assertEquals(0, rule.backend.transactions.size)
    }

    private fun resumeAfter(activity: Activity) {
        listener.onActivityPaused(activity)
        listener.onResume(owner)
    }
}
