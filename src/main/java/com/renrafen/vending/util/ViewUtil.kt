/*
 * Turns touch input on or off for a whole activity window by clearing or setting
 * FLAG_NOT_TOUCHABLE; the second method does the same from any thread.
 */
package com.renrafen.vending.util

import android.app.Activity
import android.view.WindowManager

/** Blocks or restores touch on a whole activity window. */
object ViewUtil {

    @JvmStatic
    fun enableDisableTouchInView(activity: Activity, enable: Boolean) {
        if (enable) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    @JvmStatic
    fun enableDisableTouchInViewOnUIThread(activity: Activity, enable: Boolean) {
        // runOnUiThread runs the change at once on the UI thread, and queues it otherwise.
        activity.runOnUiThread { enableDisableTouchInView(activity, enable) }
    }
}
