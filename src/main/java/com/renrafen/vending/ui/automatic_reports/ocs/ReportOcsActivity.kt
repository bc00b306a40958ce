package com.renrafen.vending.ui.automatic_reports.ocs

import com.renrafen.vending.R
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.TicketFormActivity

/** The report of an office coffee service order: with an amount, a product supply charged; without, a package purchase. */
class ReportOcsActivity : TicketFormActivity() {
    override val titleRes = R.string.ocs_ticket_cell_title
    override val codeHintRes = R.string.report_order_code_hint

    override suspend fun AutomaticReportsRepository.send(code: String, amount: Double?, notes: String) =
        if (amount != null) openTicketClusteredForOcsProductDispensing(orderId = code, creditAmount = amount, contentDescription = notes)
        else openTicketClusteredForOcsPkgPurchase(orderId = code, contentDescription = notes)
}
