/*
 * Shows one support ticket as a padded, vertically scrolling column of cards. A colored header
 * with the ticket's title and date comes first, then a card for the ticket type. Cards for extra
 * data, credit amount, status, notes and machine serial number follow, each only when its field is
 * present. The screen ends with one card per product. SupportHistoryManager maps the ticket's
 * string codes to string resource ids or text. DetailCard, ProductDetailCard and
 * ReportHistoryDetailHeaderCard draw the cards.
 */
package com.renrafen.vending.ui.support_requests_history.detail.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renrafen.vending.R
import com.renrafen.vending.ui.support_requests_history.SupportHistoryManager
import com.renrafen.vending.ui.support_requests_history.models.TicketModel
import com.renrafen.vending.util.FormatUtil

@Composable
fun ReportDetailScreen(item: TicketModel) {

    // Padding comes before verticalScroll, so the 20dp inset stays fixed and the content scrolls
    // inside it.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // toString() on a null ticketSubtype yields the text "null", and that text is what gets
        // passed to the title lookup.
        val title = stringResource(SupportHistoryManager.getCardTitleBasedOnSubtype(item.ticketSubtype.toString()))
        // A null ticketDate leaves the header subtitle empty.
        val context = LocalContext.current
        val date = item.ticketDate?.let { FormatUtil.smallDateFromTimeInMillis(it, context) } ?: ""
        ReportHistoryDetailHeaderCard(title = title, subtitle = date)

        DetailCard(title = stringResource(R.string.freevend_list_element_title), subtitle = stringResource(SupportHistoryManager.getTypeSubtitle(item.ticketType.toString())))

        if(item.additionalData != null){
            // A PAGOPA ticket always takes the payment-code label, whatever its subtype. Every "*"
            // is removed from that label before it is shown.
            val cardTitle = if(item.ticketType == "PAGOPA"){
                stringResource(R.string.pagopa_ticket_payment_code).replace("*", "")
            } else {
                // An unlisted subtype, or a null one, gives an empty title, but the card still
                // shows additionalData.
                when(item.ticketSubtype){

                    "OCS_PURCHASE" -> {
                        stringResource(R.string.support_ecommerce_id_order)
                    }

                    "ECOMMERCE_PO_NUMBER" -> {
                        stringResource(R.string.support_ecommerce_po_number)
                    }

                    "ECOMMERCE_PURCHASE" ->{
                        stringResource(R.string.support_ecommerce_id_order)
                    }

                    "GIFT_CARD" -> {
                        stringResource(R.string.edenred_quantity_title)
                    }
                    "CREDIT_SATISPAY",
                    "CREDIT_TICKET_RESTAURANT"->{
                        stringResource(R.string.report_meal_identification)
                    }
                    else -> ""
                }
            }
            DetailCard(title = cardTitle, subtitle = item.additionalData)
        }

        if (item.ticketCreditAmount != null) {
            DetailCard(title = stringResource(R.string.report_amount_title), subtitle = SupportHistoryManager.getCreditSubtitle(item.ticketCreditAmount))
        }

        // Only these two statuses get a status card. The !! cannot throw here because a null
        // status matches neither string.
        if((item.ticketStatus == "WORKING") || (item.ticketStatus == "REFUNDED")){
            DetailCard(title = stringResource(R.string.card_nfc_state), subtitle = stringResource(SupportHistoryManager.getTextBasedOnReportStatus(item.ticketStatus!!)), item.ticketStatus)
        }

        // Unlike additionalData, which is only checked for null, notes and serial number are also
        // skipped when empty.
        if(!item.ticketNotes.isNullOrEmpty()){
            DetailCard(title = stringResource(R.string.report_note_title), subtitle = item.ticketNotes)
        }
        if(!item.ticketSerialNumberVm.isNullOrEmpty()){
            DetailCard(title = stringResource(R.string.sale_point_report_history_detail_card_title), subtitle = item.ticketSerialNumberVm)
        }

        // The index starts at 0. A null product list shows no product cards.
        item.ticketProducts?.forEachIndexed { index, product ->
            ProductDetailCard(ticketProduct = product, productIndex = index)
        }
    }
}
