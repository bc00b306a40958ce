package com.renrafen.vending.util

import android.app.Activity
import android.view.inputmethod.InputMethodManager

/** Shows the soft keyboard for the view that has the focus. */
fun Activity.showKeyboard() {
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(currentFocus ?: window.decorView, InputMethodManager.SHOW_IMPLICIT)
}
