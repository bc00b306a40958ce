package com.renrafen.vending.ui.micro_market

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idleFor
import com.renrafen.vending.rows
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MicroMarketProductsTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun aMicroMarketsProductsAreSearchedByNameAndOneIsAddedToTheCart() {
        storeLoggedUser("42", "ABC")
        rule.backend.servicesBackend.microMarkets["MK1"] = JsonParser.parseString("""{"products":[
            {"microMarketProdCod":"C1","microMarketProdDes":"Coffee beans","microMarketProdPrice":6.90},
            {"microMarketProdCod":"T1","microMarketProdDes":"Green tea","microMarketProdPrice":3.20}]}""").asJsonObject
        val intent = Intent(ApplicationProvider.getApplicationContext(), MicroMarketActivity::class.java)
            .putExtras(MicroMarketActivity.getBundle(ServiceDataModel("MK1", "Corner market", 0.0, null, null)))
        val activity = Robolectric.buildActivity(MicroMarketActivity::class.java, intent).setup().get()
        val list = { activity.requireViewById<RecyclerView>(R.id.productList) }

        idleFor(1)
        waitUntil { list().adapter?.itemCount == 2 }
        activity.requireViewById<EditText>(R.id.searchEdt).setText("coff")
        waitUntil { list().adapter?.itemCount == 1 }
        val row = list().rows().single()
        assertEquals("Coffee beans", row.second)
        row.first.requireViewById<TextView>(R.id.addProduct).performClick()

        waitUntil { activity.isFinishing }
        assertEquals(mapOf("C1" to 1), rule.backend.servicesBackend.carts["42/MK1"])
    }
}
