/*
 * Drives MainPageActivity under Robolectric with a stored logged-in user and the fake server from
 * BackendRule. The first test walks the bottom navigation and the consents menu entry. The second
 * test feeds scan results back into the activity and checks where each one leads. After each step
 * that changes the shown fragment, the test calls idle() so the fragment transaction and queued
 * main-looper work run before the container is read.
 */
package com.renrafen.vending.ui.activity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.fragment.DiscountsAndPromoFragment
import com.renrafen.vending.ui.fragment.FreeVendWalletListFragment
import com.renrafen.vending.ui.fragment.ServicesFragment
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment
import android.content.Intent
import android.os.Bundle
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.ui.fridge.FridgeActivity
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainPageActivityTest {
    @get:Rule
    val rule = BackendRule()

    /** Answers reach the screens later, through the main looper, as on a phone (the services list relies on it). */
    @Before
    fun answersThroughTheMainLooper() = RxAndroidPlugins.setMainThreadSchedulerHandler(null)

    @Test
    fun aLoggedUserLandsOnTheServicesAndReachesEachSectionAndTheWalletsConsents() {
        // The user is stored before buildActivity, so it is already there when setup() takes the
        // activity through its creation steps.
        storeLoggedUser()
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        val sections = activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation)
        // This reads the container again on each call, because every section change replaces the
        // fragment held in main_container.
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.main_container)

        // Only items 0 to 2 are read. The menu must start with exactly these titles in this order,
        // but a fourth item would not fail this line.
        assertEquals(listOf("Services", "Promotions", "Free vends"), (0 until 3).map { sections.menu.getItem(it).title.toString() })
        assertTrue(shown() is ServicesFragment)
        sections.selectedItemId = R.id.nav_promo
        idle()
        assertTrue(shown() is DiscountsAndPromoFragment)
        sections.selectedItemId = R.id.nav_free_vend
        idle()
        assertTrue(shown() is FreeVendWalletListFragment)
        // Back from Free vends is expected to show ServicesFragment, not Promotions. So back
        // returns to the start section rather than stepping through the sections visited.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(shown() is ServicesFragment)

        shadowOf(activity).clickMenuItem(R.id.menu_consents)
        // nextStartedActivity pops the most recent intent the shadow recorded, which is the one
        // started by the consents click.
        val consents = shadowOf(activity).nextStartedActivity
        assertEquals(PrivacyAndTermsActivity::class.java.name, consents.component?.className)
        // The consents screen is expected to receive brand "ABC" and ABOUT_INFO set to true. The
        // false default on the next line makes a missing extra fail.
        assertEquals("ABC", consents.getStringExtra(WalletPrivacyAndTermsFragment.WALLET_BRAND))
        assertTrue(consents.getBooleanExtra(WalletPrivacyAndTermsFragment.ABOUT_INFO, false))
    }

    @Test
    fun aScanEndsOnTheScreenItsResultNames() {
        storeLoggedUser()
        val controller = Robolectric.buildActivity(MainPageActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(activity).clickMenuItem(R.id.menu_scan)
        // This holds the intent of the scan launched for a result. receiveResult needs that same
        // intent to route each result back to the activity as if the scan had just finished.
        val scan = shadowOf(activity).nextStartedActivityForResult
        fun finishScan(code: Int, data: Intent? = null) = shadowOf(activity).receiveResult(scan.intent, code, data)

        // Result code 12 with a "fridge" bundle extra is expected to start FridgeActivity.
        finishScan(12, Intent().putExtra("fridge", Bundle()))
        assertEquals(FridgeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // RESULT_OPEN_REPORTS is expected to select the nav_support section. idle() lets the
        // selection run before it is read.
        finishScan(ScanQrCodeFragment.RESULT_OPEN_REPORTS)
        idle()
        assertEquals(R.id.nav_support, activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        // The same scan intent is reused. Code 4 is expected to start an activity with USER_BANNED
        // set to true and to leave UserDAO reporting no logged-in user.
        finishScan(4)
        val login = shadowOf(activity).nextStartedActivity
        assertTrue(login.getBooleanExtra("USER_BANNED", false))
        assertFalse(UserDAO.isUserLoggedIn())
    }
}
