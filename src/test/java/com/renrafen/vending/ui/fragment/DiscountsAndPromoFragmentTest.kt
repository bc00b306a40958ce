/*
 * Drives the promo tab of MainPageActivity against the rule's backend. The promotions stored for
 * brand ABC must be listed, ordered and faded by whether they apply on a discount machine. The
 * wallet's promo counter must be updated. Tapping a row must send a request for that promotion and
 * show the confirmation. Because answers arrive through the main looper, the test calls idle()
 * after the tab switch and again after the click.
 */
package com.renrafen.vending.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storedWallet
import com.renrafen.vending.ui.activity.MainPageActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscountsAndPromoFragmentTest {
    @get:Rule
    val rule = BackendRule()

    /** Answers reach the screens later, through the main looper, as on a phone (the services list relies on it). */
    @Before
    fun answersThroughTheMainLooper() = RxAndroidPlugins.setMainThreadSchedulerHandler(null)

    @Test
    fun theWalletsPromotionsAreListedActiveFirstAndARowAsksForItsPromotion() {
        storeLoggedUser(brand = "ABC")
        rule.backend.promos["ABC"] = JsonParser.parseString(
            """[{"promoId":1,"promoType":"COMBO","promoTitle":"Coffee and snack","promoExpireTime":"2030-01-31"},
                {"promoId":2,"promoType":"DISCOUNT","promoTitle":"Ten percent off","promoExpireTime":"2030-01-31"}]"""
        ).asJsonArray
        // On a discount machine a combo promotion doesn't apply.
        SharedPreferenceManager.get().save("CONNECTED_TO_DISCOUNT_PROMO_VM", true)
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        // Setting the selected item switches to the promo screen the same way a tap on the bar
        // would.
        activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_promo
        idle()
        val list = activity.requireViewById<RecyclerView>(R.id.notificationsList)
        // Without this explicit measure and layout pass the RecyclerView has no child rows to
        // read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)

        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The backend sent COMBO first, but with the discount-machine flag set the DISCOUNT row
        // comes first and the combo row is dimmed to alpha 0.5.
        assertEquals(listOf("Ten percent off", "Coffee and snack"), rows.map { it.requireViewById<TextView>(R.id.promoTitle).text.toString() })
        assertEquals(listOf(1f, 0.5f), rows.map { it.alpha })
        // The counter is 2, so both promotions are counted, including the one dimmed as not
        // applying.
        assertEquals(2, storedWallet("ABC").walletPromoCounter)

        // Row 0 is the discount with promoId 2, so the last request the backend saw must carry
        // "2". The spinner being gone afterwards shows the request finished.
        rows[0].performClick()
        idle()
        assertEquals("2", rule.backend.promoRequests.last().get("promoId").asString)
        assertTrue(dialogTexts().contains("Your request for Ten percent off was received."))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.spinner).visibility)
    }
}
