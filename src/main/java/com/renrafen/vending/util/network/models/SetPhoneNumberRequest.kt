package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.UserPrivacyAndTermsModel

/** The phone number and consents of an account signed up through Facebook. */
class SetPhoneNumberRequest(
    context: Context,
    @SerializedName("userId") val userId: String,
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("countryIsoCode") val countryIsoCode: String,
    @SerializedName("userPrivacy") val userPrivacy: UserPrivacyAndTermsModel?,
    @SerializedName("recaptchaResponseToken") val recaptchaResponseToken: String?
) : BaseRequestContext(context)
