/*
 * Renders a scrollable list of e-commerce order cards in Jetpack Compose, plus a helper that
 * formats order dates. OrderCardItem hands each order, with the navigate callback, to
 * orderCardItemContent, while CardItemMainLayout draws a card's body in three weighted columns:
 * icon, then title, amount and status, then date. The amount row opens the default Realm during
 * composition to read the current wallet's currency code, and the date column turns epoch
 * milliseconds into text through convertLongToTime. Null or empty order fields are skipped rather
 * than drawn, so a card may show fewer lines.
 */
package com.renrafen.vending.ui.additional_services.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrafen.vending.R
import com.renrafen.vending.model.dto.EcommerceOrder
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.util.WidgetUtil
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

/**
 * Takes the full list at once and leaves the click handling to the navigate lambda; an empty list
 * gives an empty LazyColumn with only its padding.
 */
@Composable
fun OrderCardItem(orders: List<EcommerceOrder>, navigate: (order: EcommerceOrder) -> Unit) {


    // 20dp padding around the whole list and a fixed 10dp gap between cards, so spacing need not
    // be added inside each card.
    LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Items are keyed by position only, since no key is passed, so reordering orders makes
        // rows reuse the composition state of whatever sat at that index.
        items(orders) { order ->
            orderCardItemContent(
                listItem = order,
                navigate = navigate
            )
        }

    }

}


/**
 * Draws only what is inside a card and takes no click callback of its own.
 */
@Composable
fun CardItemMainLayout(
    item: EcommerceOrder
) {
    // The 16dp padding is applied before fillMaxWidth, so the three columns share the row width
    // left after that inset.
    Row(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth()
    ) {

        // Weights 0.2, 0.5 and 0.3 add up to 1, so on a 300dp-wide content area the columns get
        // roughly 60dp, 150dp and 90dp, less the 10dp start padding inside the last two.
        Column(
            modifier = Modifier.weight(0.2f)
        ) {
            val vectorBanner = painterResource(id = R.drawable.mp_chart_icon)
            Image(
                painter = vectorBanner, contentDescription = "cardImg",
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp),
                colorFilter = ColorFilter.tint(colorResource(id = R.color.colorPrimary))
            )
        }

        // Middle column stacks three rows: title, amount, status chip, each separated by a 4dp
        // spacer.
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(0.5f)
        ) {
            Spacer(modifier = Modifier.width(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // With a null or empty title the row stays in the column but has no height, so the
                // 4dp spacers still sit above the amount.
                if (!item.orderTitle.isNullOrEmpty()) {
                    Text(
                        text = item.orderTitle,
                        color = colorResource(id = R.color.colorPrimary),
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(R.font.gilroy_semi_bold)),
                    )
                }

            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A Realm instance is opened and closed by use on every recomposition of a card
                // that has an amount; cards with no amount skip the database read entirely.
                item.orderAmount?.let { amount ->
                    Realm.getDefaultInstance().use { realm ->
                        val currencySymbol =
                            WidgetUtil.getCurrencySymbolAsString(UserWalletDAO.getCurrentWallet(realm).walletCurrencyCode)
                        // String.format follows the default locale, so an amount of 12.5 reads
                        // "12.50" in some locales and "12,50" in others, with the symbol and a
                        // space in front.
                        Text(
                            text = "$currencySymbol ${String.format("%.2f", amount)}",
                            color = colorResource(id = R.color.darkGray),
                            fontSize = 14.sp,
                            fontFamily = FontFamily(Font(R.font.gilroy_regular)),
                        )
                    }

                }

            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {


                // Both the label and the raw status must be non-empty; the status picks the
                // colours and the label supplies the visible text.
                if (!item.orderStatusLabel.isNullOrEmpty() && !item.orderStatus.isNullOrEmpty()) {
                    // The when has no else branch, so any status other than these three, for
                    // example "PENDING", shows no chip at all. The three branches differ only in
                    // text, fill and border colours, and their empty onClick makes the chips
                    // inert.
                    when (item.orderStatus) {
                        "DENIED" -> {
                            SuggestionChip(
                                onClick = {

                                },
                                label = {
                                    Text(
                                        text = item.orderStatusLabel,
                                        color = colorResource(id = R.color.red_error),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = FontFamily(Font(R.font.gilroy_bold))
                                    )
                                },
                                shape = CircleShape,
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = colorResource(id = R.color.red_error_alpha)
                                ),
                                border = BorderStroke(
                                    1.dp,
                                    colorResource(id = R.color.red_error_alpha)
                                )
                            )
                        }
                        "DONE" -> {

                            SuggestionChip(
                                onClick = {

                                },
                                label = {
                                    Text(
                                        text = item.orderStatusLabel,
                                        color = colorResource(id = R.color.green_success),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = FontFamily(Font(R.font.gilroy_bold))
                                    )
                                },
                                shape = CircleShape,
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = colorResource(id = R.color.greenAlpha)
                                ),
                                border = BorderStroke(
                                    1.dp,
                                    colorResource(id = R.color.greenAlpha)
                                )
                            )
                        }
                        "IN_PROGRESS" -> {
                            SuggestionChip(
                                onClick = {

                                },
                                label = {
                                    Text(
                                        text = item.orderStatusLabel,
                                        color = colorResource(id = R.color.yellow),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = FontFamily(Font(R.font.gilroy_bold))
                                    )
                                },
                                shape = CircleShape,
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = colorResource(id = R.color.yellowTransparent)
                                ),
                                border = BorderStroke(
                                    1.dp,
                                    colorResource(id = R.color.yellowTransparent)
                                )
                            )
                        }

                    }
                }


            }

        }
        // Right column holds only the date, aligned to the end of its text.
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(0.3f)
        ) {
            Spacer(modifier = Modifier.width(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {

                // A null orderDate leaves this column empty; a value is read as epoch
                // milliseconds.
                item.orderDate?.let {
                    Text(
                        text = convertLongToTime(it),
                        color = colorResource(id = R.color.darkGray),
                        fontSize = 12.sp,
                        fontFamily = FontFamily(Font(R.font.gilroy_regular)),
                        textAlign = TextAlign.End
                    )
                    Spacer(modifier = Modifier.width(4.dp))

                }
            }
        }
    }


}

/**
 * Builds a Date from milliseconds since the epoch and prints it as two-digit day, two-digit month
 * and four-digit year, in the device's default time zone, so the same value can show a different
 * day on devices in different zones.
 */
fun convertLongToTime(time: Long): String {
    val date = Date(time)
    // A new formatter is created on each call, which keeps the shared-instance threading concerns
    // of SimpleDateFormat out of this function; with no explicit locale the default one is used.
    val format = SimpleDateFormat("dd/MM/yyyy")
    return format.format(date)
}
