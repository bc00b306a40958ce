/*
 * Holds the fields of a phone-number registration request, which Gson writes under the
 * SerializedName keys, and builds on BaseRequestContext.
 */
package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.UserPrivacyAndTermsModel

/**
 * context has no val, so it is not a property of this class; it is only handed to
 * BaseRequestContext's constructor.
 */
class UserRegistrationRequest(
    context: Context,
    @SerializedName("phoneNumber")
    val phoneNumber: String,
    @SerializedName("countryIsoCode")
    val countryIsoCode: String,
    @SerializedName("userPrivacy")
    val userPrivacy: UserPrivacyAndTermsModel? = null,
    @SerializedName("hasHMS")
    val hasHMS: String,
    @SerializedName("recaptchaResponseToken")
    val recaptchaResponseToken: String?,
    @SerializedName("skipCheckDeviceId")
    val skipCheckDeviceId: Boolean?,
) : BaseRequestContext(context)
