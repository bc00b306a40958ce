package com.renrafen.vending.util

import android.app.Activity

/** Hides the soft keyboard shown for this activity. */
fun Activity.hideKeyboard() {
    WidgetUtil.hideSoftKeyboard(currentFocus ?: window.decorView, this)
}
