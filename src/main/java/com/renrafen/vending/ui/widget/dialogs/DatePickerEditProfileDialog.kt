package com.renrafen.vending.ui.widget.dialogs

/** The birth-date picker dialog: the tag it is shown under, so that one shows at a time. */
object DatePickerEditProfileDialog {
    const val TAG = "DatePickerEditProfileDialog"
}
