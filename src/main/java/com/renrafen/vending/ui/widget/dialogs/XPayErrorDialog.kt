package com.renrafen.vending.ui.widget.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renrafen.vending.R

/** Tells that an XPay card payment failed; the fragment that shows it hears when it is cancelled. */
class XPayErrorDialog : DialogFragment() {
    interface XPayErrorDialogListener {
        fun onCancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.generic_something_went_wrong_error)
            .setNegativeButton(R.string.generic_close) { dialog, _ -> dialog.cancel() }
            .create()

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (parentFragment as? XPayErrorDialogListener)?.onCancel()
    }
}
