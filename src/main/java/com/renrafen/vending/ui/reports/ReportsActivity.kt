/*
 * Sends a fridge report from TicketFormActivity's form. The entered code goes to
 * getFridgePurchaseItem. On success, a dispensing-credit ticket is opened with the product's
 * description and price; a failed lookup's Error is returned unchanged.
 */
package com.renrafen.vending.ui.reports

import com.renrafen.vending.R
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.TicketFormActivity
import com.renrafen.vending.util.network.models.ResultWrapper
import java.util.Calendar

/** The fridge report: the product bought (its tag) is looked up on the server and reported with its price. */
class ReportsActivity : TicketFormActivity() {
    override val titleRes = R.string.report_fridge_reservation_card_title
    override val codeHintRes = R.string.report_fridge_product_hint

    /**
     * The price is divided by 100.0, so 250 becomes 2.5, and a null price becomes 0.0. The NFC
     * flag is true for any nfcStatus other than 0.
     */
    override suspend fun AutomaticReportsRepository.send(code: String, amount: Double?, notes: String) =
        when (val result = getFridgePurchaseItem(code)) {
            is ResultWrapper.Success -> convertProduct(result.response, sessionToken = null).let { product ->
                openDispensingCreditProblemTicket(
                    Calendar.getInstance(), notes, NfcManager(this@ReportsActivity).nfcStatus != 0, code, emptyList(),
                    amount?.toBigDecimal(), listOf(product.productDescription.orEmpty()), listOf((product.price ?: 0) / 100.0)
                )
            }
            is ResultWrapper.Error -> result
        }
}
