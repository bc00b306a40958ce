/*
 * Maps the Gson reply to a welfare code redemption, with result, message and two brand strings;
 * every field is nullable and has no default.
 */
package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

data class RedeemWelfareCodeResponse (
    @SerializedName("message")
    val message: String?,

    @SerializedName("result")
    val result: String?,

    @SerializedName("welfareCodeBrand")
    val welfareCodeBrand: String?,

    @SerializedName("welfareRedeemedBrand")
    val welfareRedeemedBrand: String?,
)
