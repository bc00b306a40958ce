package com.renrafen.vending.ui.fridge_incorrect_charge

import com.renrafen.vending.R
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.TicketFormActivity
import java.util.Calendar

/** The report of a fridge charge the user did not make (a CREDIT_FRIDGE ticket with no product). */
class FridgeIncorrectChargeActivity : TicketFormActivity() {
    override val titleRes = R.string.unauthorized_fridge_charge_title
    override val codeHintRes = R.string.report_code_hint

    override suspend fun AutomaticReportsRepository.send(code: String, amount: Double?, notes: String) = openDispensingCreditProblemTicket(
        Calendar.getInstance(), notes, NfcManager(this@FridgeIncorrectChargeActivity).nfcStatus != 0, code, emptyList(),
        amount?.toBigDecimal(), productList = emptyList()
    )
}
