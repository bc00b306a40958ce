/*
 * Requests a Play Integrity token from within the constructor and reports progress and result
 * through the one callback. The callback first gets Loading(true). On either outcome it gets
 * Loading(false) and then a single result: Success with the token, or the case that outcome picks
 * from the failure's error code. Nothing is returned or kept, so the caller learns everything from
 * the callback.
 */
package integrity

import android.content.Context
import com.google.android.play.core.integrity.IntegrityErrorCode
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.android.play.core.integrity.IntegrityTokenRequest

/**
 * Asks Play Integrity for a token bound to the server's nonce (the login's additionalResult) as
 * soon as it is made, and tells the callback the outcome.
 */
class IntegrityManager(context: Context, nonce: String, callback: (IntegrityTokenResponse) -> Unit, cloudProjectNumber: Long?) {
    init {
        callback(IntegrityTokenResponse.Loading(true))
        val request = IntegrityTokenRequest.builder().setNonce(nonce)
        // The cloud project number is set only when one is given; null leaves the builder as it
        // is.
        cloudProjectNumber?.let { request.setCloudProjectNumber(it) }
        IntegrityManagerFactory.create(context).requestIntegrityToken(request.build())
            .addOnSuccessListener {
                callback(IntegrityTokenResponse.Loading(false))
                callback(IntegrityTokenResponse.Success(it.token()))
            }
            .addOnFailureListener {
                callback(IntegrityTokenResponse.Loading(false))
                // A failure that is not an IntegrityServiceException gives a null code, which
                // outcome sends to its else branch.
                callback(outcome((it as? IntegrityServiceException)?.errorCode))
            }
    }

    /**
     * Temporary conditions (network, throttling, server down) let the login go on unchecked; null
     * and every code not listed here fall to the else branch.
     */
    private fun outcome(code: Int?): IntegrityTokenResponse = when (code) {
        IntegrityErrorCode.PLAY_STORE_NOT_FOUND -> IntegrityTokenResponse.StoreError(code.toString())
        IntegrityErrorCode.PLAY_STORE_VERSION_OUTDATED, IntegrityErrorCode.PLAY_SERVICES_VERSION_OUTDATED ->
            IntegrityTokenResponse.TryGetUpdateError(code.toString())
        IntegrityErrorCode.PLAY_STORE_ACCOUNT_NOT_FOUND -> IntegrityTokenResponse.NoPlayAccount(code.toString())
        IntegrityErrorCode.NETWORK_ERROR, IntegrityErrorCode.TOO_MANY_REQUESTS, IntegrityErrorCode.GOOGLE_SERVER_UNAVAILABLE ->
            IntegrityTokenResponse.ProceedWithoutValidation
        else -> IntegrityTokenResponse.Attack
    }
}
