package com.renrafen.vending.ui.widget.dialogs

import androidx.fragment.app.DialogFragment

/** Base of the app's dialogs that answer a listener of type T. */
abstract class AppDialog<T> : DialogFragment()
