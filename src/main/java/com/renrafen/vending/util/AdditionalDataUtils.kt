package com.renrafen.vending.util

import android.content.Context

/** Checks of the login answer's additionalData. */
object AdditionalDataUtils {

    /** False when the server expects another signing certificate than this app's (a repackaged app). */
    @JvmStatic
    fun checkAdditionalData(additionalData: String?, context: Context): Boolean =
        additionalData == null || additionalData == TamperCheck.getAppSignature(context)
}
