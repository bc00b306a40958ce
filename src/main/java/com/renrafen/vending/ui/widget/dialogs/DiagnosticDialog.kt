package com.renrafen.vending.ui.widget.dialogs

/** The tag of a diagnostic result dialog. */
object DiagnosticDialog {
    const val TAG = "DiagnosticDialog"
}
