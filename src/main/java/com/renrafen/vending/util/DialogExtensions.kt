package com.renrafen.vending.util

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup

/** Sets the dialog window to [widthFraction] of the activity's screen width. */
fun Dialog.adjustWidth(activity: Activity, widthFraction: Float) {
    window?.setLayout((activity.resources.displayMetrics.widthPixels * widthFraction).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}
