/*
 * Opens an online-shop purchase ticket from the shared ticket form: the entered code goes as the
 * order id, the amount may be null, and both dates are sent empty.
 */
package com.renrafen.vending.ui.activity

import com.renrafen.vending.R
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.TicketFormActivity

/** The report of an online-shop purchase. */
class ReportEcommerceActivity : TicketFormActivity() {
    override val titleRes = R.string.support_ecommerce_cell_title
    override val codeHintRes = R.string.report_order_code_hint

    override suspend fun AutomaticReportsRepository.send(code: String, amount: Double?, notes: String) =
        openTicketClusteredForEcommercePurchase(orderId = code, orderDate = null, deliveryDate = null, creditAmount = amount, contentDescription = notes)
}
