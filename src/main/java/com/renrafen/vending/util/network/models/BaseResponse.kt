package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** The outcome every answer of the server carries: result "ok" or "ko", with a message (and an error code). */
open class BaseResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("result") val result: String?,
    @SerializedName("errorCode") val errorCode: String? = null
)
