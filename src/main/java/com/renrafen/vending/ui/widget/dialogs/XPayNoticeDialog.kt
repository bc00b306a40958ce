package com.renrafen.vending.ui.widget.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renrafen.vending.R
import com.renrafen.vending.manager.eventbus.event.OpenXpayFirstPaymentEvent
import com.renrafen.vending.manager.eventbus.event.OpenXpayOneClickClientEvent

/**
 * Tells that the credit of an XPay recharge comes once XPay confirms the payment to the server;
 * its host activity hears OK (go on with the payment) and the "don't show again" choice.
 */
class XPayNoticeDialog : DialogFragment() {
    interface XPayNoticeDialogListener {
        fun onOK(dialog: XPayNoticeDialog)
        fun onDontShowAgain(dialog: XPayNoticeDialog, isChecked: Boolean)
    }

    var openXpayOneClickClientEvent: OpenXpayOneClickClientEvent? = null
        private set
    var openXpayFirstPaymentEvent: OpenXpayFirstPaymentEvent? = null
        private set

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

        fun newInstance(oneClick: OpenXpayOneClickClientEvent?, firstPayment: OpenXpayFirstPaymentEvent?) = XPayNoticeDialog().apply {
            openXpayOneClickClientEvent = oneClick
            openXpayFirstPaymentEvent = firstPayment
        }
    }
}
