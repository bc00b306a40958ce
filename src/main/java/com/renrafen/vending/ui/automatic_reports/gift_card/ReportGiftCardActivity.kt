/*
 * Supplies the ticket form with gift card texts and sends its fields as a gift card ticket.
 */
package com.renrafen.vending.ui.automatic_reports.gift_card

import com.renrafen.vending.R
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.TicketFormActivity

/** The report of a gift card purchase. */
class ReportGiftCardActivity : TicketFormActivity() {
    override val titleRes = R.string.gift_card_banner_title
    override val codeHintRes = R.string.report_gift_card_code_hint

    /**
     * The form's code is sent as the card id and its notes as the description. A null amount is
     * passed on as is.
     */
    override suspend fun AutomaticReportsRepository.send(code: String, amount: Double?, notes: String) =
        openTicketClusteredForGiftCard(cardId = code, contentDescription = notes, creditAmount = amount)
}
