/*
 * Compose cards for a ticket's details. DetailCard is the shared block, a small grey label over a
 * larger semi-bold value. ProductDetailCard turns one sold product into a single DetailCard.
 */
package com.renrafen.vending.ui.support_requests_history.detail.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrafen.vending.R
import com.renrafen.vending.ui.support_requests_history.SupportHistoryManager
import com.renrafen.vending.util.network.models.FridgeSoldProducts
import com.renrafen.vending.util.toFormattedAmount

/** A detail of a ticket: a label over its value, the value in the status's colour when a status is given. */
@Composable
fun DetailCard(title: String, subtitle: String, status: String? = null) {
    // Full width, so stacked cards line up edge to edge.
    Card(modifier = Modifier.fillMaxWidth(), elevation = 2.dp) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(text = title, color = colorResource(R.color.solidGrey), fontSize = 13.sp, fontFamily = FontFamily(Font(R.font.gilroy_regular)))
            // A null status takes the elvis branch and falls back to colorPrimary; otherwise
            // SupportHistoryManager maps the status to a colour resource.
            Text(
                text = subtitle,
                color = colorResource(status?.let { SupportHistoryManager.getChipColorTextBasedOnReportStatus(it) } ?: R.color.colorPrimary),
                fontSize = 16.sp,
                fontFamily = FontFamily(Font(R.font.gilroy_semi_bold))
            )
        }
    }
}

/** A product of a ticket, numbered from 1: its name, quantity and price. */
@Composable
fun ProductDetailCard(ticketProduct: FridgeSoldProducts, productIndex: Int) {
    // productIndex is zero-based, so index 0 is titled as product 1. listOfNotNull drops any
    // missing field, and the rest are joined with two spaces. The price is divided by 100 through
    // movePointLeft(2): description "Water", quantity 2 and price 150 give "Water", "x2" and 1.50
    // passed to toFormattedAmount.
    DetailCard(
        title = stringResource(R.string.report_product_title, productIndex + 1),
        subtitle = listOfNotNull(
            ticketProduct.productDescription,
            ticketProduct.productQuantity?.let { "x$it" },
            ticketProduct.price?.let { it.toBigDecimal().movePointLeft(2).toFormattedAmount() }
        ).joinToString("  ")
    )
}
