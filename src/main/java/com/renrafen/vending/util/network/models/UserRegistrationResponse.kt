/*
 * Holds the registration reply, which is BaseResponse's message and result plus three optional
 * registration fields.
 */
package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/**
 * The added fields default to null, so callers must treat null as absent.
 */
class UserRegistrationResponse(
    message: String?,
    result: String?,
    @SerializedName("smsGetTimeout")
    val smsGetTimeout: Long? = null,
    @SerializedName("newPhoneDetected")
    val newPhoneDetected: Boolean? = null,
    @SerializedName("showConfirmOverlay")
    val showConfirmOverlay: Boolean? = null)
    : BaseResponse(message, result)
