package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** "ACTIVE" asks for a reCAPTCHA token made with the site key. */
class RecaptchaStatusResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("recaptchaSiteKey") val recaptchaSiteKey: String?
)
