/*
 * Stand-in for the device's biometric sensor (fingerprint or face hardware and the system's
 * prompt), which this host has not: it tells whether a biometric is enrolled and answers each
 * prompt, a moment later on the main thread, with the outcome set (by a test): recognised, or an error.
 */
package biometrics

import android.os.Handler
import android.os.Looper

object BiometricSensor {
    /** 0 when a biometric is enrolled (BiometricManager.BIOMETRIC_SUCCESS), else why not (e.g. 11, none enrolled). */
    var capability = 0

    /** The outcome of the next prompts: null when the user is recognised, else the error code and message. */
    var error: Pair<Int, String>? = null

    /** The title of the prompt shown last. */
    var shownTitle: String? = null

    fun authenticate(title: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) {
        shownTitle = title
        val outcome = error
        Handler(Looper.getMainLooper()).post { if (outcome == null) onSuccess() else onError(outcome.first, outcome.second) }
    }
}
