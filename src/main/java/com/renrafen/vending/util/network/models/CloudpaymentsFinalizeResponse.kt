/*
 * Gson model for the finalize reply, mapping each JSON key named in SerializedName to a property.
 */
package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON arrives as null and each field must
 * be checked before use.
 */
data class CloudpaymentsFinalizeResponse(
    @SerializedName("description")
    val description: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("statusCode")
    val statusCode: Int?,
    @SerializedName("invoiceId")
    val invoiceId: String?,
    @SerializedName("paymentType")
    val paymentType: String?,
    @SerializedName("walletCredit")
    val walletCredit: Double?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("result")
    val result: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("errorCode")
    val errorCode: String?,
    @SerializedName("errorLevel")
    val errorLevel: String?,
)
