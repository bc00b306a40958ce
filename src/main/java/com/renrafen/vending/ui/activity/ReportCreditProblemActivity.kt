package com.renrafen.vending.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityReportHostBinding
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.model.CreditProblemInfo
import com.renrafen.vending.ui.automatic_reports.sendTicket
import com.renrafen.vending.ui.fragment.ReportCreditProblemFragment

/** The credit-problem report: the kinds of problem, then the form of the one picked, sent as a ticket. */
open class ReportCreditProblemActivity : AppCompatActivity() {

    /** A report form: what the user filled in. */
    interface OnSendProblemListener {
        fun getCreditProblemInfo(): CreditProblemInfo
        fun cleanPhoneNum()
    }

    protected lateinit var binding: ActivityReportHostBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (savedInstanceState == null) showFirstScreen()
    }

    /** The kinds of problem; or, with FROM_XPAY_ERROR (AMOUNT, ORDER_NUM), the report of an unconfirmed payment, filled in to be sent. */
    protected open fun showFirstScreen() {
        val fragment = ReportCreditProblemFragment.newInstance().apply { intent.extras?.let { requireArguments().putAll(it) } }
        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, ReportCreditProblemFragment.TAG).commit()
        binding.hostSend.isVisible = intent.getBooleanExtra("FROM_XPAY_ERROR", false)
        binding.hostSend.setOnClickListener { sendCreditProblem() }
    }

    /** Sends the form the user filled in. */
    open fun sendCreditProblem() = send(
        (supportFragmentManager.findFragmentByTag(ReportCreditProblemFragment.TAG) as OnSendProblemListener).getCreditProblemInfo()
    )

    /** The report's kind (its title) picks the ticket it opens. */
    protected fun send(info: CreditProblemInfo) {
        val hasNfc = NfcManager(this).nfcStatus != 0
        sendTicket({ binding.hostProgress.isVisible = it }) {
            when (info.reportTitle) {
                getString(R.string.vm_recharge_issue_title) ->
                    openVmCreditProblemTicket(info.amount, info.dateTime, info.note, hasNfc, true, info.code)
                getString(R.string.dispensing_product_title) ->
                    openDispensingCreditProblemTicket(info.dateTime, info.note, hasNfc, info.code, emptyList(), info.amount.toBigDecimal())
                getString(R.string.report_meal_vouchers_title) ->
                    openTicketClusteredForMealVoucher(info.dateTime.timeInMillis.toString(), info.note, info.amount, 1, info.code)
                getString(R.string.report_satispay_title) ->
                    openSatispayCreditProblemTicket(info.amount, info.dateTime, info.note, true, info.code)
                else -> openOtherCreditProblemTicket(
                    info.amount, info.dateTime, info.note, hasNfc, info.reportTitle == getString(R.string.card_title_credit_report_otp), true,
                    info.reportTitle == getString(R.string.online_recharge_issue_title)
                )
            }
        }
    }
}
