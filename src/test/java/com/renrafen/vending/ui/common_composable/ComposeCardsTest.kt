/*
 * Renders shop, e-commerce and filter cards and the UI kit preview under Robolectric with
 * Compose's test rule, then checks that each card shows its text. The host rule, ordered first,
 * registers ComponentActivity in the shadow package manager so the compose rule, ordered second,
 * can launch it. The second test sets content once and switches cards through an index state, not
 * by calling setContent for each card.
 */
package com.renrafen.vending.ui.common_composable

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.IntSize
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.model.dto.EcommerceOrder
import com.renrafen.vending.model.dto.EcommerceShippingOptions
import com.renrafen.vending.model.dto.ShoppingCartDetail
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.additional_services.common.OrderCardItem
import com.renrafen.vending.ui.common_composable.cards.CustomFilterCard
import com.renrafen.vending.ui.common_composable.cards.FilterCard
import com.renrafen.vending.ui.ecommerce_hq.ecommerce_hq_checkout.EcommerceCheckoutItemCard
import com.renrafen.vending.ui.ecommerce_hq.ecommerce_hq_receipt.EcommerceReceiptItemCard
import com.renrafen.vending.ui.shop_online.common.cards.ShopCheckoutItemCard
import com.renrafen.vending.ui.shop_online.common.cards.ShopSuggestedItemCard
import com.renrafen.vending.ui.shop_online.common.models.ShopItemModel
import com.renrafen.vending.updateWallet
import com.renrafen.vending.util.toFormattedAmount
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import com.renrafen.vending.ui.ecommerce_hq.ecommerce_hq_checkout.EcommerceShippingOptions as ShippingOptions

@RunWith(RobolectricTestRunner::class)
class ComposeCardsTest {
    /** The activity Compose's test rule hosts its content in, declared for the tests only. */
    @get:Rule(order = 0)
    val host = TestRule { base, _ ->
        object : Statement() {
            // The outer rule wraps the compose rule, so this runs before base.evaluate starts the
            // compose rule's activity.
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
                // addActivityIfNotPresent leaves an existing entry alone, so the registration can
                // repeat for every test.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun aSuggestedProductCardShowsItsTexts() {
        // The price 1.5 is expected to appear formatted by toFormattedAmount, while "1.90" appears
        // exactly as given.
        compose.setContent { ShopSuggestedItemCard(ShopItemModel(null, "Snacks", "Crisps", 0, 1.5, "-20%", "1.90"), null) }

        // Each text must match exactly one node. assertExists on onNodeWithText also fails when
        // more than one node matches.
        listOf("Snacks", "Crisps", "-20%", "1.90", BigDecimal("1.5").toFormattedAmount()).forEach { compose.onNodeWithText(it).assertExists() }
    }

    /** Each card draws its art and texts; the wallet's currency is read from the stored wallet. */
    @Test
    fun theUiKitAndEachCardRender() {
        storeLoggedUser()
        // EUR is written to the stored wallet before composing, so the cards that read the
        // currency find it.
        updateWallet { walletCurrencyCode = "EUR" }
        // One cart line is shared by the checkout and receipt cards. The receipt card is expected
        // to show its 2 as "x2".
        val line = ShoppingCartDetail(null, "Coffee beans", 2, 4.0)
        // Each pair holds a text that must appear on screen and the card expected to draw it.
        val cards = listOf<Pair<String, @Composable () -> Unit>>(
            "Warning" to { UiPreview() },
            "Order 7" to { OrderCardItem(listOf(EcommerceOrder("Order 7", 4.0, "Done", "DONE", 0L))) {} },
            "Drinks" to { FilterCard("Drinks", true) {} },
            "Snacks" to { CustomFilterCard("Snacks", false, {}, null) },
            "Coffee beans" to { EcommerceCheckoutItemCard(IntSize(600, 0), {}, line) },
            "Pick-up point" to { ShippingOptions({}, listOf(EcommerceShippingOptions("Pick-up point"))) },
            "x2" to { EcommerceReceiptItemCard(IntSize(600, 0), line) },
            "Crisps" to { ShopCheckoutItemCard(IntSize(600, 0), {}, ShopItemModel(null, "Snacks", "Crisps", 1, 1.5, null, null)) }
        )
        // Writing this state recomposes the single content with another entry of cards.
        var shown by mutableIntStateOf(0)
        compose.setContent { cards[shown].second() }

        cards.forEachIndexed { i, (text, _) ->
            compose.runOnIdle { shown = i }
            compose.onNodeWithText(text).assertExists()
        }
    }
}
