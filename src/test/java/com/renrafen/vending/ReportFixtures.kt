package com.renrafen.vending

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.backend.BackendStandIn
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.ui.activity.MainPageActivity
import io.realm.Realm
import org.junit.Assert.fail
import org.robolectric.Robolectric

/** Stores a logged-in user whose wallet ABC (euro, machine prefix ABC) has the given settings; the server offers it these services. */
fun storeReportUser(backend: BackendStandIn, vararg services: String, wallet: WalletRealmEntity.() -> Unit = {}) {
    storeLoggedUser(brand = "ABC")
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction {
            realm.where(WalletRealmEntity::class.java).findFirst()!!.apply { walletCurrencyCode = "EUR"; walletLocalNamePrefix = "ABC"; walletName = "Office"; wallet() }
        }
    }
    backend.services["ABC"] = services.toMutableList()
}

/** Opens the report menu from the main page's support section. */
fun openReportMenu(): MainPageActivity {
    val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
    activity.requireViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_support
    idle()
    activity.requireViewById<View>(R.id.supportReport).performClick()
    idle()
    return activity
}

/** The rows of a list, laid out, with the first text each shows. */
fun RecyclerView.rows(): List<Pair<View, String>> {
    measure(0, 0)
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it) to firstText(getChildAt(it)) }
}

private fun firstText(view: View): String = when (view) {
    is TextView -> view.text.toString()
    is android.view.ViewGroup -> (0 until view.childCount).map { firstText(view.getChildAt(it)) }.firstOrNull { it.isNotEmpty() } ?: ""
    else -> ""
}

/** Runs the main looper until the condition holds (work on other threads included). */
fun waitUntil(condition: () -> Boolean) {
    repeat(300) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met")
}
