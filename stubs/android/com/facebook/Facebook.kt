/*
 * Stand-in for the Facebook SDK's sign-in and Graph API (com.facebook.android:facebook-core and
 * facebook-login), whose service can't be reached here. Nobody is ever signed in to Facebook:
 * CallbackManager has no sign-in waiting for an activity result, and the Graph "me" request
 * answers, a moment later on the main thread, with no profile.
 */
package com.facebook

import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

interface CallbackManager {
    /** True when a Facebook sign-in took the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}

class GraphRequest private constructor(private val callback: (JSONObject?) -> Unit) {
    fun executeAsync() {
        Handler(Looper.getMainLooper()).post { callback(null) }
    }

    companion object {
        /** The signed-in user's profile. */
        @JvmStatic
        fun newMeRequest(callback: (JSONObject?) -> Unit) = GraphRequest(callback)
    }
}
