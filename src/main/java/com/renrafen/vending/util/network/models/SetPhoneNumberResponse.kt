package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** The PIN sent by SMS to the new number: how many hours it stays valid, and when another can be asked for. */
class SetPhoneNumberResponse(
    message: String?,
    result: String?,
    @SerializedName("pinCodeValidityHours") val pinCodeValidityHours: Int? = null,
    @SerializedName("smsGetTimeout") val smsGetTimeout: Long? = null
) : BaseResponse(message, result)
