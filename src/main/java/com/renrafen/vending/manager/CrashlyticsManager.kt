package com.renrafen.vending.manager

import android.util.Log
import com.renrafen.vending.ui.utils.ErrorMessage

/** Reports to the log: Crashlytics cannot start without the app's Google services configuration. */
object CrashlyticsManager {

    fun sendFullscreenMessage(message: ErrorMessage) {
        Log.i("CrashlyticsManager", message.message)
    }

    fun sendLogForGenericError(error: Throwable, code: String, tag: String) {
        Log.e("CrashlyticsManager", "$tag $code", error)
    }

    fun reportException(exception: Exception) {
        Log.e("CrashlyticsManager", exception.message, exception)
    }
}
