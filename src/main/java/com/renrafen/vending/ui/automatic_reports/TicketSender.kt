/*
 * Checks connectivity, then runs a report request in the activity's lifecycle scope and maps the
 * response to one of three alerts. A failed call, an unsuccessful HTTP status and a body without a
 * result all give the generic retry error.
 */
package com.renrafen.vending.ui.automatic_reports

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.support_requests_history.SupportHistoryManager
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.TicketClusteredResponse
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Sends a report through the app's repository and tells the user the server's answer; once the
 * report is taken, the wallet has a ticket history and OK closes the screen. sending tells when
 * the request starts and ends.
 */
fun AppCompatActivity.sendTicket(
    sending: (Boolean) -> Unit = {},
    call: suspend AutomaticReportsRepository.() -> ResultWrapper<Response<TicketClusteredResponse>>
) {
    if (!NetworkConnectionMonitor.isConnected()) {
        AlertDialogManager.showNewAlertDialog(this, Alert.Simple(R.string.notice_dialog_title, R.string.error_no_internet_connection))
        return
    }
    // sending(true) runs before launch, so the progress shows before the coroutine starts.
    sending(true)
    lifecycleScope.launch {
        val result = (application as SmartVendingApplication).automaticReportsRepository.call()
        // Progress is turned off before the result is inspected, so it ends for every returned
        // result.
        sending(false)
        val body = (result as? ResultWrapper.Success)?.response?.takeIf { it.isSuccessful }?.body()
        // Only a result of exactly "ok" counts as accepted. Any other value shows the server's
        // message, or an empty one, and leaves the screen open.
        when (body?.result) {
            null -> AlertDialogManager.showNewAlertDialog(this@sendTicket, Alert.Simple(R.string.notice_dialog_title, R.string.generic_temporary_error_retry))
            "ok" -> {
                // The ticket history flag is set only when a current wallet brand exists.
                if (UserWalletDAO.getCurrentWalletBrand() != null) SupportHistoryManager.updateWalletHasTicketHistory()
                AlertDialogManager.showNewAlertDialog(
                    this@sendTicket, Alert.SimpleWithMessage(R.string.notice_dialog_title, body.message ?: getString(R.string.report_sent), R.string.ok, { finish() })
                )
            }
            else -> AlertDialogManager.showNewAlertDialog(this@sendTicket, Alert.SimpleWithMessage(R.string.notice_dialog_title, body.message.orEmpty()))
        }
    }
}
