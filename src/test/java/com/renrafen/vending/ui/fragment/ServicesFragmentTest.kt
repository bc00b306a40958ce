/*
 * Exercises the service cards on MainPageActivity. The first test checks which backend services
 * become cards and what a card starts. The second test holds main-thread work on a TestScheduler
 * so the services answer arrives after the promo tab is shown, and collects any Rx error. The
 * third test makes the loyalty card's check fail, then expects the error dialog and a window that
 * takes touches again.
 */
package com.renrafen.vending.ui.fragment

import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.gift_card.GiftCardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesFragmentTest {
    @get:Rule
    val rule = BackendRule()

    /** Answers reach the screens later, through the main looper, as on a phone (the services list relies on it). */
    @Before
    fun answersThroughTheMainLooper() = RxAndroidPlugins.setMainThreadSchedulerHandler(null)

    /**
     * Drains pending work, then measures and lays out the cards list in a phone-sized box so its
     * rows exist as child views.
     */
    private fun cards(activity: MainPageActivity): RecyclerView {
        idle()
        return activity.requireViewById<RecyclerView>(R.id.cardsList).apply {
            measure(0, 0)
            layout(0, 0, 1080, 1920)
        }
    }

    @Test
    fun theWalletsServicesAreListedAsCardsAndACardOpensItsService() {
        storeLoggedUser(brand = "ABC")
        rule.backend.services["ABC"] = mutableListOf("GIFT_CARD", "SATISPAY", "TAKE5")
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        val cards = cards(activity)

        // Three service names give only two cards, with these titles in this order.
        val names = (0 until cards.childCount).map { cards.getChildAt(it).requireViewById<TextView>(R.id.serviceName).text.toString() }
        assertEquals(listOf(activity.getString(R.string.gift_card_banner_title), activity.getString(R.string.break_booking_title)), names)
        cards.getChildAt(0).performClick()
        // The card starts its screen for a result, so the intent is read through
        // nextStartedActivityForResult, and the test expects request code 125.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GiftCardActivity::class.java.name, started.intent.component?.className)
        assertEquals(125, started.requestCode)
    }

    @Test
    fun aServicesAnswerArrivingAfterTheTabIsLeftIsDropped() {
        val answers = TestScheduler()
        // From here, main-thread work waits on the TestScheduler and runs only when triggerActions
        // is called.
        RxAndroidPlugins.setMainThreadSchedulerHandler { answers }
        val errors = mutableListOf<Throwable>()
        // Errors sent to RxJava's global handler are collected instead of thrown, so the test can
        // assert that none arrived.
        RxJavaPlugins.setErrorHandler { errors += it }
        storeLoggedUser(brand = "ABC")
        rule.backend.services["ABC"] = mutableListOf("GIFT_CARD")
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        // Leaves the services tab before its answer has been delivered.
        activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_promo
        idle()

        // Delivers the held answer now. It must be dropped without reaching the error handler.
        answers.triggerActions()
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun aFailedLoyaltyCheckGivesTheScreenBackItsTouch() {
        storeLoggedUser(brand = "ABC")
        rule.backend.services["ABC"] = mutableListOf("STARS")
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        val loyalty = cards(activity).getChildAt(0)
        // The gateway failure is switched on only after the cards have loaded, so it affects just
        // the loyalty check.
        rule.backend.gatewayDown = true

        loyalty.performClick()
        idle()
        assertTrue(activity.getString(R.string.generic_temporary_error_retry) in dialogTexts())
        // The FLAG_NOT_TOUCHABLE bit must be clear after the failure, meaning the window accepts
        // touches again.
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
