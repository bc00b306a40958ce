package com.renrafen.vending.ui.common_composable

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.renrafen.vending.ui.shop_online.common.cards.ShopSuggestedItemCard
import com.renrafen.vending.ui.shop_online.common.models.ShopItemModel
import com.renrafen.vending.util.toFormattedAmount
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ComposeCardsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aSuggestedProductCardShowsItsTexts() {
        compose.setContent { ShopSuggestedItemCard(ShopItemModel(null, "Snacks", "Crisps", 0, 1.5, "-20%", "1.90"), null) }

        listOf("Snacks", "Crisps", "-20%", "1.90", BigDecimal("1.5").toFormattedAmount()).forEach { compose.onNodeWithText(it).assertExists() }
    }
}
