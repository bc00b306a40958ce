package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** "ko" with a message: this app version must be updated; "ok" may carry the wait shown in generic errors. */
class CheckAppVersionResponse(
    message: String?,
    result: String?,
    errorCode: String?,
    @SerializedName("genericErrorTimeInterval") val genericErrorTimeInterval: String?
) : BaseResponse(message, result, errorCode)
