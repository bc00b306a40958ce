package com.renrafen.vending.manager

import androidx.fragment.app.Fragment
import com.renrafen.vending.R
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager

/** Full-screen notices that block the app until the user acts. */
class NewFullScreenAlertManager {

    /** The forced update: the server's message, and a button that runs onAction (the store page). */
    fun downloadNewAppVersion(fragment: Fragment, message: String?, onAction: () -> Unit, errorCode: String) {
        AlertDialogManager.showFullScreenErrorDialog(
            fragment.requireActivity(), R.string.new_app_version_title, message ?: "", R.string.go_to_store, onAction,
            errorCode = errorCode.ifEmpty { null }
        )
    }
}
