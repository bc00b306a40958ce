/*
 * Drives the onboarding screen through accepting a wallet's privacy terms when it is opened
 * outside onboarding, and checks every place the acceptance must land. Local Realm data and the
 * rule's backend are seeded first. The activity is then built with the intent extras, the switch
 * and create button are clicked, and the main looper is drained before any assertion. The checks
 * cover the local privacy row, the body the server received, the current wallet and the navigation
 * destination, then the result the profiling step hands back.
 */
package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.entity.WalletServicesRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.waitUntil
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling.FirstProfilingFragment
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SalePointPrivacyPolicyTest {

    @get:Rule
    val rule = BackendRule()

    @Test
    fun acceptingTheWalletPrivacySavesItHereAndOnTheServerThenReturnsToTheCaller() {
        storeLoggedUser("42", "ABC")
        // Realm writes must run inside a transaction; use closes the instance once the seed is
        // written.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // The user is left at the wallet-creation onboarding status, and a wallet row with
                // one service is added for brand XYZ, the same brand later passed as WALLET_ID.
                UserDAO.getUser(it).registrationStatus = "ONBOARDING_CREATE_WALLET"
                it.copyToRealm(WalletRealmEntity().apply {
                    walletBrand = "XYZ"
                    walletName = "Xyz Vending"
                    walletServices = RealmList<WalletServicesRealmEntity>().apply { add(WalletServicesRealmEntity("Snacks", "")) }
                })
            }
        }
        // The XYZ privacy row starts as not accepted, so the later check that it is true can only
        // pass if the click flow saved it.
        RealmManager.savePrivacyAndTerms(PrivacyAndTermsRealmEntity().apply { userId = "42"; walletBrand = "XYZ"; legalContentAccepted = false })
        // The server side needs user "42" under brand XYZ, because the assertion reads
        // users["42"]["XYZ"] back.
        rule.backend.addUser("42", "XYZ", "0.00")
        rule.backend.addAccount("+393330000042", "IT", userId = "42")

        // As SelectVmFragment and MultiWalletManager open it for a wallet the user hasn't used yet.
        val intent = Intent(ApplicationProvider.getApplicationContext(), OnboardingActivity::class.java)
            .putExtra("WALLET_ID", "XYZ").putExtra("WALLET_BRAND", "Xyz Vending")
            .putExtra("FROM_CALLFRIEND", false).putExtra("NOT_FROM_ONBOARDING", true)
        // setup() runs the activity through create, start and resume, so its views exist before
        // the clicks.
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.privacyPolicySwitch)!!.performClick()
        activity.findViewById<View>(R.id.createWallet)!!.performClick()
        // The clicks may queue work on the main looper; idling it runs that work so the assertions
        // see its results.
        shadowOf(Looper.getMainLooper()).idle()

        Realm.getDefaultInstance().use { assertTrue(PrivacyAndTermsDAO.getPrivacyAndTermsByBrand("XYZ", it).legalContentAccepted) }
        // The !! calls fail the test with a NullPointerException if the server never stored user
        // 42 or brand XYZ.
        val sent = rule.backend.users["42"]!!["XYZ"]!!.getAsJsonObject("walletPrivacy")
        assertTrue(sent.get("legalContentAccepted").asBoolean)
        assertEquals("XYZ", UserWalletDAO.getCurrentWalletBrand())
        // The navigation graph sits in the NavHostFragment inside fragment_container; its primary
        // navigation fragment is the destination on screen.
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is FirstProfilingFragment)

        // The profiling step hands the result back to the screen that opened the onboarding, with no main page.
        activity.findViewById<View>(R.id.continueBtn)!!.performClick()
        // Finishing may follow asynchronous work, so the test polls for it instead of checking at
        // once.
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // nextStartedActivity takes the first queued intent; null means no activity was started at
        // all.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
