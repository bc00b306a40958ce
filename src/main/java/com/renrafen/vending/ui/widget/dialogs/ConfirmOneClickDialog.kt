package com.renrafen.vending.ui.widget.dialogs

import androidx.fragment.app.DialogFragment

/** The confirmation of a PayPal one-click payment; its host activity hears the answer. */
class ConfirmOneClickDialog : DialogFragment() {
    interface ConfirmOneClickDialogListener {
        fun onOneClickPositiveButton(
            loginUser: String?, loginPassword: String?, clientId: String?, requestNonce: Int, token: String?, deviceDataCollected: Boolean, clientInfo: String?
        )

        fun onOneClickNegativeButton()
    }
}
