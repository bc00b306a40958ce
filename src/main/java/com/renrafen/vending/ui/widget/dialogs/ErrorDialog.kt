package com.renrafen.vending.ui.widget.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renrafen.vending.R

/** A notice with a message (and a title, if given) and an OK button; a host activity that listens is told when it closes. */
class ErrorDialog : DialogFragment() {

    interface ErrorDialogListener {
        fun onDismiss(dialog: ErrorDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString(TITLE))
        .setMessage(requireArguments().getString(MESSAGE) ?: getString(requireArguments().getInt(MESSAGE_RES)))
        .setPositiveButton(R.string.ok, null)
        .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? ErrorDialogListener)?.onDismiss(this)
    }

    companion object {
        private const val MESSAGE = "MESSAGE"
        private const val TITLE = "TITLE"
        private const val MESSAGE_RES = "MESSAGE_RES"

        /** A notice with no title. */
        @JvmStatic
        fun newInstance(@StringRes message: Int) = ErrorDialog().apply { arguments = Bundle().apply { putInt(MESSAGE_RES, message) } }

        @JvmStatic
        fun newInstance(message: String, title: String) = ErrorDialog().apply {
            arguments = Bundle().apply { putString(MESSAGE, message); putString(TITLE, title) }
        }
    }
}
