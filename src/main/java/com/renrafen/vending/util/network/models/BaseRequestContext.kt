/*
 * Base for Gson request bodies that carry the same client metadata RequestHelper puts in query
 * maps. Each field is serialized under its api key name.
 */
package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.TamperCheck
import com.renrafen.vending.util.network.api.APP_CRC_PARAM
import com.renrafen.vending.util.network.api.APP_KEY_PARAM
import com.renrafen.vending.util.network.api.APP_VERSION_PARAM
import com.renrafen.vending.util.network.api.BRAND_PARAM
import com.renrafen.vending.util.network.api.CLIENT_TS_PARAM
import com.renrafen.vending.util.network.api.DEVICE_ID_PARAM
import com.renrafen.vending.util.network.api.LANGUAGE
import java.util.Locale

/**
 * Every field is computed once, when a subclass instance is built, so the context is read only
 * during construction and is not kept.
 */
abstract class BaseRequestContext(context: Context) {

    @SerializedName(APP_VERSION_PARAM)
    val appVersion: String = "A_5.3.2"

    @SerializedName(APP_KEY_PARAM)
    val appKey: String = TamperCheck.getAppSignature(context)

    @SerializedName(APP_CRC_PARAM)
    val appCrc: String = TamperCheck.getCrc(context.applicationContext).toString()

    @SerializedName(LANGUAGE)
    val language: String = Locale.getDefault().language.uppercase(Locale.ROOT)

    @SerializedName(DEVICE_ID_PARAM)
    val deviceId: String = OSUtils.getDeviceId(context)

    @SerializedName(BRAND_PARAM)
    val brand: String = "600"

    /**
     * Fixed at construction, unlike RequestHelper's string timestamp, so a body that is reused
     * later still sends its original time.
     */
    @SerializedName(CLIENT_TS_PARAM)
    val clientTimestamp: Long = System.currentTimeMillis()
}
