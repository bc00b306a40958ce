package com.renrafen.vending.ui.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.gift_card.GiftCardActivity
import org.junit.Assert.assertEquals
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

    @Test
    fun theWalletsServicesAreListedAsCardsAndACardOpensItsService() {
        storeLoggedUser(brand = "ABC")
        rule.backend.services["ABC"] = mutableListOf("GIFT_CARD", "SATISPAY", "TAKE5")
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        idle()
        val cards = activity.requireViewById<RecyclerView>(R.id.cardsList)
        cards.measure(0, 0)
        cards.layout(0, 0, 1080, 1920)

        val names = (0 until cards.childCount).map { cards.getChildAt(it).requireViewById<TextView>(R.id.serviceName).text.toString() }
        assertEquals(listOf(activity.getString(R.string.gift_card_banner_title), activity.getString(R.string.break_booking_title)), names)
        cards.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GiftCardActivity::class.java.name, started.intent.component?.className)
        assertEquals(125, started.requestCode)
    }
}
