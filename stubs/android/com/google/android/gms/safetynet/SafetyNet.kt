/*
 * Stand-in for the entry point of Play services SafetyNet reCAPTCHA
 * (com.google.android.gms:play-services-safetynet), whose service can't run here: the client
 * answers a reCAPTCHA at once, as a person who passes it, with a token the backend stand-in can
 * read (Base64 of the site key and the package). The rest of the library is the served one.
 */
package com.google.android.gms.safetynet

import android.app.Activity
import android.util.Base64
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object SafetyNet {
    @JvmStatic
    fun getClient(activity: Activity) = RecaptchaClient(activity.packageName)

    class RecaptchaClient internal constructor(private val packageName: String) {
        fun verifyWithRecaptcha(siteKey: String): Task<SafetyNetApi.RecaptchaTokenResponse> {
            val token = Base64.encodeToString("$siteKey|$packageName".toByteArray(), Base64.NO_WRAP)
            return Tasks.forResult(SafetyNetApi.RecaptchaTokenResponse().apply {
                setResult(object : SafetyNetApi.RecaptchaTokenResult {
                    override fun getTokenResult() = token
                    override fun getStatus() = Status.RESULT_SUCCESS
                })
            })
        }
    }
}
