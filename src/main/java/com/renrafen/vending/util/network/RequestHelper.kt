/*
 * Builds the common query parameters sent with network requests, taking each key from the api
 * constants and each value from a small compose method. Both map builders call the same compose
 * methods, so every value is computed again on each call. The user variant only adds the logged-in
 * user id read from UserDAO.
 */
package com.renrafen.vending.util.network

import android.content.Context
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.TamperCheck
import com.renrafen.vending.util.network.api.APP_CRC_PARAM
import com.renrafen.vending.util.network.api.APP_KEY_PARAM
import com.renrafen.vending.util.network.api.APP_VERSION_PARAM
import com.renrafen.vending.util.network.api.BRAND_PARAM
import com.renrafen.vending.util.network.api.CLIENT_TS_PARAM
import com.renrafen.vending.util.network.api.DEVICE_ID_PARAM
import com.renrafen.vending.util.network.api.LANG_PARAM
import com.renrafen.vending.util.network.api.USER_ID_PARAM
import java.util.Locale

class RequestHelper(private val context: Context) {

    /**
     * Returns a new HashMap on each call, so key order is not kept and the client timestamp
     * reflects the moment of this call.
     */
    fun composeBaseQueryParam(): Map<String, String> {
        return hashMapOf<String, String>().apply {
            put(BRAND_PARAM, composeBrandParam())
            put(APP_VERSION_PARAM, composeAppVersionParam())
            put(APP_KEY_PARAM, composeAppKeyParam())
            put(DEVICE_ID_PARAM, composeDeviceIdParam())
            put(LANG_PARAM, composeLanguageParam())
            put(APP_CRC_PARAM, composeAppCrcParam())
            put(CLIENT_TS_PARAM, composeClientTimestampParam())
        }
    }

    /**
     * Holds the same seven entries as composeBaseQueryParam, plus the userId entry taken from
     * UserDAO at call time.
     */
    fun composeBaseQueryParamWithUser(): Map<String, String> {
        return hashMapOf<String, String>().apply {
            put(BRAND_PARAM, composeBrandParam())
            put(APP_VERSION_PARAM, composeAppVersionParam())
            put(APP_KEY_PARAM, composeAppKeyParam())
            put(DEVICE_ID_PARAM, composeDeviceIdParam())
            put(LANG_PARAM, composeLanguageParam())
            put(APP_CRC_PARAM, composeAppCrcParam())
            put(CLIENT_TS_PARAM, composeClientTimestampParam())
            put(USER_ID_PARAM, composeUserIdParam())
        }
    }

    fun composeAppVersionParam(): String = "A_5.3.2"

    fun composeBrandParam(): String = "600"

    fun composeAppKeyParam(): String = TamperCheck.getAppSignature(context)

    fun composeDeviceIdParam(): String = OSUtils.getDeviceId(context)

    /**
     * Uppercases with Locale.ROOT so the result does not follow the device's own case rules; for
     * example, a default language of it becomes IT.
     */
    fun composeLanguageParam(): String = Locale.getDefault().language.uppercase(Locale.ROOT)

    fun composeAppCrcParam(): String = TamperCheck.getCrc(context.applicationContext).toString()

    /**
     * Milliseconds since the epoch, written as a decimal string.
     */
    fun composeClientTimestampParam(): String = System.currentTimeMillis().toString()

    fun composeUserIdParam(): String = UserDAO.getLoggedUserId()
}
