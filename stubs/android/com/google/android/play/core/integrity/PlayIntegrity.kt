/*
 * Stand-in for Google Play Integrity (com.google.android.play:integrity), whose service (Play Store
 * and Google's servers) can't run here. It answers a token request at once with a token the
 * backend stand-in can read (Base64 of the nonce, the package, the cloud project number and the
 * app verdict), or fails with the error code set (by a test).
 */
package com.google.android.play.core.integrity

import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

object IntegrityManagerFactory {
    /** When set, token requests fail with this IntegrityErrorCode. */
    var errorCode: Int? = null

    /** The app verdict the tokens carry: PLAY_RECOGNIZED, UNRECOGNIZED_VERSION or UNEVALUATED. */
    var appRecognitionVerdict = "PLAY_RECOGNIZED"

    fun create(context: Context) = IntegrityManager(context.packageName)
}

class IntegrityManager internal constructor(private val packageName: String) {
    fun requestIntegrityToken(request: IntegrityTokenRequest): Task<IntegrityTokenResponse> {
        IntegrityManagerFactory.errorCode?.let { return Tasks.forException(IntegrityServiceException(it)) }
        val verdict = JSONObject().put("nonce", request.nonce).put("packageName", packageName)
            .put("cloudProjectNumber", request.cloudProjectNumber).put("appRecognitionVerdict", IntegrityManagerFactory.appRecognitionVerdict)
        return Tasks.forResult(IntegrityTokenResponse(Base64.encodeToString(verdict.toString().toByteArray(), Base64.NO_WRAP)))
    }
}

class IntegrityTokenRequest private constructor(val nonce: String, val cloudProjectNumber: Long?) {
    class Builder {
        private var nonce = ""
        private var cloudProjectNumber: Long? = null
        fun setNonce(nonce: String) = apply { this.nonce = nonce }
        fun setCloudProjectNumber(number: Long) = apply { cloudProjectNumber = number }
        fun build() = IntegrityTokenRequest(nonce, cloudProjectNumber)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class IntegrityTokenResponse(private val token: String) {
    fun token() = token
}

class IntegrityServiceException(val errorCode: Int) : Exception("Integrity API error ($errorCode)")

object IntegrityErrorCode {
    const val API_NOT_AVAILABLE = -1
    const val PLAY_STORE_NOT_FOUND = -2
    const val NETWORK_ERROR = -3
    const val PLAY_STORE_ACCOUNT_NOT_FOUND = -4
    const val APP_NOT_INSTALLED = -5
    const val PLAY_SERVICES_NOT_FOUND = -6
    const val APP_UID_MISMATCH = -7
    const val TOO_MANY_REQUESTS = -8
    const val CANNOT_BIND_TO_SERVICE = -9
    const val GOOGLE_SERVER_UNAVAILABLE = -12
    const val PLAY_STORE_VERSION_OUTDATED = -14
    const val PLAY_SERVICES_VERSION_OUTDATED = -15
}
