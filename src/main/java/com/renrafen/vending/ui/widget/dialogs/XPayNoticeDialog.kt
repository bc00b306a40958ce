package com.renrafen.vending.ui.widget.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.renrafen.vending.R
import com.renrafen.vending.manager.eventbus.event.OpenXpayFirstPaymentEvent
import com.renrafen.vending.manager.eventbus.event.OpenXpayOneClickClientEvent
import com.renrafen.vending.model.dto.XPayInitResponse

/**
 * Tells that the credit of an XPay recharge comes once XPay confirms the payment to the server;
 * its host activity hears OK (go on with the payment) and the "don't show again" choice.
 */
class XPayNoticeDialog : DialogFragment() {
    interface XPayNoticeDialogListener {
        fun onOK(dialog: XPayNoticeDialog)
        fun onDontShowAgain(dialog: XPayNoticeDialog, isChecked: Boolean)
    }

    /** Kept in the arguments, so a notice the system recreates goes on with the same payment. */
    val openXpayOneClickClientEvent get() = (requireArguments().getSerializable(ONE_CLICK) as XPayInitResponse?)?.let(::OpenXpayOneClickClientEvent)
    val openXpayFirstPaymentEvent get() = (requireArguments().getSerializable(FIRST_PAYMENT) as XPayInitResponse?)?.let(::OpenXpayFirstPaymentEvent)

    /** Whether the payment goes on with a one-click contract. */
    fun isOnClick() = openXpayOneClickClientEvent != null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = activity as XPayNoticeDialogListener
        val dontShowAgain = CheckBox(requireContext()).apply {
            setText(R.string.xpay_notice_dont_show_again)
            setOnCheckedChangeListener { _, checked -> listener.onDontShowAgain(this@XPayNoticeDialog, checked) }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.notice_dialog_title)
            .setMessage(R.string.xpay_notice_message)
            .setView(dontShowAgain)
            .setPositiveButton(R.string.ok) { _, _ -> listener.onOK(this) }
            .create()
    }

    companion object {
        const val TAG = "XPayNoticeDialog"
        private const val ONE_CLICK = "ONE_CLICK"
        private const val FIRST_PAYMENT = "FIRST_PAYMENT"

        fun newInstance(oneClick: OpenXpayOneClickClientEvent?, firstPayment: OpenXpayFirstPaymentEvent?) = XPayNoticeDialog().apply {
            arguments = bundleOf(ONE_CLICK to oneClick?.response, FIRST_PAYMENT to firstPayment?.response)
        }
    }
}
