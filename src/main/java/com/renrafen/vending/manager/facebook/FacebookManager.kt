package com.renrafen.vending.manager.facebook

import com.facebook.GraphRequest
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The Facebook account signed in to the app. */
class FacebookManager private constructor() {

    /** The signed-in user's Facebook profile (id, birthday), or null. */
    fun getProfileInfo(callback: (JSONObject?, Any?) -> Unit) {
        GraphRequest.newMeRequest { data -> callback(data, null) }.executeAsync()
    }

    /** The profile's birthday (Graph's MM/dd/yyyy), or null. */
    fun getBirthDayDateFromFBObject(data: JSONObject): Date? =
        data.optString("birthday").takeIf { it.isNotEmpty() }?.let { SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(it) }

    companion object {
        private val instance = FacebookManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
