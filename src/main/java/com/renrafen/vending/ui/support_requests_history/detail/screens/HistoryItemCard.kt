/*
 * Renders one support ticket as a tappable card in the ticket history list. A wide left column
 * stacks a title, a subtitle and, for some statuses, a status chip. A narrow right column shows
 * the ticket date. Strings and colours come from SupportHistoryManager lookups keyed on the
 * ticket's subtype and status strings, then resolved through stringResource and colorResource.
 * Both the card and the chip pass the same TicketModel to the caller's onClick, so a tap on either
 * reports the same item.
 */
package com.renrafen.vending.ui.support_requests_history.detail.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrafen.vending.R
import com.renrafen.vending.ui.support_requests_history.SupportHistoryManager
import com.renrafen.vending.ui.support_requests_history.models.TicketModel
import com.renrafen.vending.util.FormatUtil

/**
 * The opt-in is required because the Material Card overload that takes onClick, and Chip, are
 * marked ExperimentalMaterialApi.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HistoryItemCard(
    onClick: (ticketModel: TicketModel) -> Unit,
    item: TicketModel
) {

    // Passing onClick makes the whole card surface clickable and gives it the click ripple.
    Card(
        onClick = { onClick(item) },
        modifier = Modifier.fillMaxWidth(),
        elevation = 4.dp,
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // The weights 0.75 and 0.25 split the padded row width 3:1. For example, a 360dp row
            // minus 20dp of horizontal padding leaves 340dp, so this column gets 255dp and the
            // date column gets 85dp.
            Column(
                modifier = Modifier.weight(0.75f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
                ) {
                // Calling toString on a null ticketSubtype yields the text "null", so the title
                // lookup always receives a non-null key. Whatever ID it returns must exist, or
                // stringResource fails.
                Text(
                    text = stringResource(
                        SupportHistoryManager
                            .getCardTitleBasedOnSubtype(
                                item.ticketSubtype.toString()
                            )
                    ),
                    color = colorResource(R.color.colorPrimary),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily(
                        Font(R.font.gilroy_semi_bold)
                    )
                )

                Spacer(modifier = Modifier.height(4.dp))
                // Subtitle precedence: a non-empty credit subtitle wins, then an empty string for
                // the two ECOMMERCE subtypes, then a subtype-based resource. The last branch falls
                // back to an empty string when ticketSubtype is null.
                Text(
                    text = if (
                            !SupportHistoryManager.getCreditSubtitle(item.ticketCreditAmount).isNullOrEmpty()
                        )
                    {
                        // getCreditSubtitle is evaluated twice with the same amount, once in the
                        // test and once here. It must return the same value both times for the
                        // shown text to match the check.
                        SupportHistoryManager.getCreditSubtitle(item.ticketCreditAmount)
                    }
                    else if
                        (
                            item.ticketSubtype == "ECOMMERCE_PO_NUMBER" ||
                                item.ticketSubtype == "ECOMMERCE_PURCHASE"
                            )
                    {
                        ""
                    }
                    else
                        item.ticketSubtype?.let { stringResource(SupportHistoryManager.getCardSubTitleBasedOnSubtype(it)) } ?: "",
                    color = colorResource(R.color.solidGrey),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(
                        Font(R.font.gilroy_regular)
                    )
                )

                // Only these two statuses get a chip. Any other status, including null, skips both
                // the spacer and the chip, so the subtitle stays the last line of the column.
                if (item.ticketStatus == "WORKING" || item.ticketStatus == "REFUNDED") {
                    Spacer(modifier = Modifier.height(4.dp))
                    // The chip repeats the card's callback because the chip handles taps over its
                    // own area. A tap on the chip therefore still reports the item.
                    Chip(
                        onClick = { onClick(item) },
                        modifier = Modifier.height(24.dp),
                        colors = ChipDefaults.chipColors(backgroundColor = colorResource(SupportHistoryManager.getChipColorBackgroundBasedOnReportStatus(item.ticketStatus.toString())))
                    ) {
                        // Inside this branch the status is always WORKING or REFUNDED, so toString
                        // never produces "null" here. The label, text colour and background colour
                        // all come from lookups on that same status string.
                        Text(
                            text = stringResource(SupportHistoryManager.getTextBasedOnReportStatus(item.ticketStatus.toString())),
                            color = colorResource(SupportHistoryManager.getChipColorTextBasedOnReportStatus(item.ticketStatus.toString())),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(
                                Font(R.font.gilroy_bold)
                            )
                        )
                    }
                }
            }

            Column(
                modifier = Modifier.weight(0.25f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // ticketDate must be non-null for every card. The !! throws NullPointerException
                // during composition otherwise. The current Context is passed along with the epoch
                // value for formatting.
                Text(
                    text = FormatUtil.timeFromEpoch(item.ticketDate!!, LocalContext.current),
                    color = colorResource(R.color.solidGrey),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(
                        Font(R.font.gilroy_regular)
                    )

                )
            }
        }
    }
}
