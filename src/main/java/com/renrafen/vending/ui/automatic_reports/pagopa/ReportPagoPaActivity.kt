/*
 * Supplies the ticket form with pagoPA texts and sends its fields as a pagoPA ticket.
 */
package com.renrafen.vending.ui.automatic_reports.pagopa

import com.renrafen.vending.R
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.TicketFormActivity

/** The report of a pagoPA payment. */
class ReportPagoPaActivity : TicketFormActivity() {
    override val titleRes = R.string.pagopa_ticket_cell_title
    override val codeHintRes = R.string.report_pagopa_code_hint

    /**
     * The code is sent as the order id. No delivery date is sent, and a null amount passes through
     * unchanged.
     */
    override suspend fun AutomaticReportsRepository.send(code: String, amount: Double?, notes: String) =
        openTicketClusteredForPagoPa(orderId = code, deliveryDate = null, creditAmount = amount, contentDescription = notes)
}
