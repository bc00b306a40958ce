package com.renrafen.vending.ui.alt_fridge

/** State shared by the screens of a fridge opened from a scanned code. */
object AltFridgeUtils {
    /** The session the server opened for the scanned fridge. */
    class AltFridgeUtil {
        private var sessionToken: Long? = null

        fun setSessionToken(token: Long?) {
            sessionToken = token
        }

        fun getSessionToken(): Long? = sessionToken
    }
}
