/*
 * Shows a credit-problem report form whose title and notice come from the arguments set by
 * newInstance. The send button asks the hosting ReportCreditProblemActivity to send, and that
 * activity reads the form back through getCreditProblemInfo from its OnSendProblemListener
 * interface. The host must be that activity, or the cast in the click handler throws.
 */
package com.renrafen.vending.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.renrafen.vending.databinding.FragmentSendReportBinding
import com.renrafen.vending.model.CreditProblemInfo
import com.renrafen.vending.ui.activity.ReportCreditProblemActivity
import java.util.Calendar

/** The form of a credit-problem report: code, amount and notes; the host sends it. */
class SendReportFragment : BaseToolbarFragment(), ReportCreditProblemActivity.OnSendProblemListener {
    /**
     * Set in onCreateView, so getCreditProblemInfo must only be called once the view exists.
     */
    private lateinit var binding: FragmentSendReportBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSendReportBinding.inflate(inflater, container, false)
        binding.reportToolbar.title = requireArguments().getString(REPORT_TITLE)
        binding.reportToolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        binding.reportNotice.text = requireArguments().getString(NOTICE)
        binding.reportSend.setOnClickListener { (requireActivity() as ReportCreditProblemActivity).sendCreditProblem() }
        return binding.root
    }

    /**
     * A comma is accepted as the decimal separator, so "3,50" becomes 3.5, and blank or unparsable
     * text gives 0.0. The time stamp is taken when the info is built, not when the form opened.
     */
    override fun getCreditProblemInfo() = CreditProblemInfo(
        requireArguments().getString(REPORT_TITLE)!!,
        binding.reportCode.text.toString(),
        binding.reportAmount.text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0,
        Calendar.getInstance(),
        binding.reportNotes.text.toString()
    )

    /**
     * The listener interface requires this method; here it does nothing.
     */
    override fun cleanPhoneNum() = Unit

    companion object {
        private const val REPORT_TITLE = "REPORT_TITLE"
        private const val NOTICE = "NOTICE"

        /** A form for the report titled reportTitle; notice is shown above it. */
        @JvmStatic
        @JvmOverloads
        fun newInstance(reportTitle: String, notice: String? = null) =
            SendReportFragment().apply { arguments = bundleOf(REPORT_TITLE to reportTitle, NOTICE to notice) }
    }
}
