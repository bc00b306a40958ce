/*
 * Opens a credit report screen. Only for the online recharge report, it first runs the view
 * model's automatic check, then either closes or shows the form; every other report type goes
 * straight to SendReportFragment. The check's loading state, alerts and outcome arrive through
 * LiveData observed here before the check is launched. sendCreditProblem later reads the form back
 * from the fragment container.
 */
package com.renrafen.vending.ui.automatic_reports

import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.ui.activity.ReportCreditProblemActivity
import com.renrafen.vending.ui.automatic_reports.online_recharge.OnlineRechargeReportViewModel
import com.renrafen.vending.ui.fragment.SendReportFragment
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import kotlinx.coroutines.launch

/**
 * A credit report the server can check by itself (REPORT_TYPE: the report's title). An online
 * recharge is checked first: a recharge found closes the report, otherwise its form opens.
 */
class AutomaticReportsActivity : ReportCreditProblemActivity() {
    private val viewModel: OnlineRechargeReportViewModel by viewModels()
    /**
     * The REPORT_TYPE extra is required; a launch without it throws when the value is first read.
     */
    private val reportType get() = intent.getStringExtra("REPORT_TYPE")!!

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as SmartVendingApplication).viewModelFactory

    override fun showFirstScreen() {
        // The comparison is with the localized title, so the check runs only when the extra holds
        // that same string in the current language.
        if (reportType != getString(R.string.online_recharge_issue_title)) return showForm(null)
        viewModel.isLoading.observe(this) { it.contentIfNotHandledOrReturnNull?.let { visibility -> binding.hostProgress.isVisible = visibility == View.VISIBLE } }
        viewModel.alertDialog.observe(this) { it.contentIfNotHandledOrReturnNull?.let { alert -> AlertDialogManager.showNewAlertDialog(this, alert) } }
        // Only found transactions close the screen, after the notice is dismissed. Any other
        // outcome shows the form with the message as its notice, unless a fragment is already in
        // the container, so a repeated emission does not replace the form.
        viewModel.navigateNextScreen.observe(this) { (message, outcome) ->
            if (outcome == ReportOutcome.TransactionsFound) {
                AlertDialogManager.showNewAlertDialog(this, Alert.SimpleWithMessage(R.string.notice_dialog_title, message.orEmpty(), R.string.ok, { finish() }))
            } else if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) showForm(message)
        }
        lifecycleScope.launch { viewModel.startVerificationFlow(this@AutomaticReportsActivity, this@AutomaticReportsActivity, NfcManager(this@AutomaticReportsActivity).nfcStatus != 0) }
    }

    private fun showForm(notice: String?) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, SendReportFragment.newInstance(reportType, notice)).commit()
    }

    override fun sendCreditProblem() =
        send((supportFragmentManager.findFragmentById(R.id.fragmentContainer) as OnSendProblemListener).getCreditProblemInfo())
}
