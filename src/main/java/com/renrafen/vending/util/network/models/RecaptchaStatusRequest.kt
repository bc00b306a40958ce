package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** Asks whether a request of the given type from this phone number needs a reCAPTCHA token. */
class RecaptchaStatusRequest(
    context: Context,
    @SerializedName("requestType") val requestType: String,
    @SerializedName("requestId") val requestId: Boolean,
    @SerializedName("countryIsoCode") val countryIsoCode: String?,
    @SerializedName("phoneNumber") val phoneNumber: String
) : BaseRequestContext(context)
