/*
 * Checks that the purchase detail screen lists the products of a transaction the backend returns.
 * The backend holds two product rows for transaction T1, and the activity is opened through its
 * own getIntent. Each child of the purchases layout is then read as text.
 */
package com.renrafen.vending.ui.transaction_history

import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.transaction_history.detail.purchase_detail.PurchaseTransactionDetailActivity
import com.renrafen.vending.util.toFormattedAmount
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class PurchaseTransactionDetailTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun aPurchasesProductsAreListed() {
        storeLoggedUser("42", "ABC")
        rule.backend.servicesBackend.purchases["T1"] = JsonParser.parseString(
            """[{"productDes":"Espresso","productPrice":1.20,"productQuantity":2},{"productDes":"Water","productPrice":0.50,"productQuantity":1}]"""
        ).asJsonArray
        val intent = PurchaseTransactionDetailActivity.getIntent(ApplicationProvider.getApplicationContext(), "T1")
        val activity = Robolectric.buildActivity(PurchaseTransactionDetailActivity::class.java, intent).setup().get()

        // Every child of the purchases layout is cast to TextView, so any other view type fails
        // the test.
        val rows = activity.requireViewById<LinearLayout>(R.id.purchases).let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }
        // Each row is quantity, name and unit price: Espresso shows 1.20, not 2 × 1.20 = 2.40.
        // Prices go through toFormattedAmount, so the check follows the app's own format.
        assertEquals(listOf("2 × Espresso ${BigDecimal("1.20").toFormattedAmount()}", "1 × Water ${BigDecimal("0.50").toFormattedAmount()}"), rows)
    }
}
