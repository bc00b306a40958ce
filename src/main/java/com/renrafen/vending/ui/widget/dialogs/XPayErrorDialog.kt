package com.renrafen.vending.ui.widget.dialogs

import androidx.fragment.app.DialogFragment

/** Tells that an XPay card payment failed; the fragment that shows it hears when it is cancelled. */
class XPayErrorDialog : DialogFragment() {
    interface XPayErrorDialogListener {
        fun onCancel()
    }
}
