/*
 * Holds a Gson-mapped payment reply listing saved one-click payment methods with an invoice id,
 * plus optional result, message, title and error code.
 */
package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.PaymentMethodCloudpayments

/**
 * Every field is nullable, so a missing JSON key leaves null; only oneClickPayments and invoiceId
 * must be given when built in code.
 */
data class CloudpaymentsOneClickPaymentsResponse(
    @SerializedName("oneClickPayments")
    val oneClickPayments: List<PaymentMethodCloudpayments>?,
    @SerializedName("invoiceId")
    val invoiceId: String?,
    @SerializedName("result")
    val result: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("errorCode")
    val errorCode: String? = null,
)
