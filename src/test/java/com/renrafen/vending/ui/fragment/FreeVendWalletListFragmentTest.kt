/*
 * Checks the free-vend tab of MainPageActivity. The test writes a free-vend count and a
 * free-recycle count onto the current wallet in Realm, opens the tab, and reads each row's
 * category name and count. As in the other tab tests, answers reach the screen through the main
 * looper and are drained by idle().
 */
package com.renrafen.vending.ui.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.activity.MainPageActivity
import io.realm.Realm
import com.renrafen.vending.persistence.dao.UserWalletDAO
import org.junit.Assert.assertEquals
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeVendWalletListFragmentTest {
    @get:Rule
    val rule = BackendRule()

    /** Answers reach the screens later, through the main looper, as on a phone (the services list relies on it). */
    @Before
    fun answersThroughTheMainLooper() = RxAndroidPlugins.setMainThreadSchedulerHandler(null)

    @Test
    fun onlyTheMachineCategoriesWithFreeVendsAreListed() {
        storeLoggedUser(brand = "ABC")
        // The counts are written in a Realm transaction before the activity starts, so the screen
        // sees them on its first load. use closes the Realm instance afterwards.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { UserWalletDAO.getCurrentWallet(it).apply { walletFreeVend = 2; walletFreeRecycle = 1 } }
        }
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        // Switches to the free-vend tab. The idle that follows lets its content load before the
        // list is read.
        activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_free_vend
        idle()
        val list = activity.requireViewById<RecyclerView>(R.id.freeVendRecyclerView)
        // Forces a layout pass so the RecyclerView creates its row views.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)

        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Hot drinks shows 2 from walletFreeVend and Recycling shows 1 from walletFreeRecycle, and
        // the list must hold exactly these two rows.
        assertEquals(
            listOf("Hot drinks" to "2", "Recycling" to "1"),
            rows.map { it.requireViewById<TextView>(R.id.freeVendName).text.toString() to it.requireViewById<TextView>(R.id.freeVendNumber).text.toString() }
        )
    }
}
