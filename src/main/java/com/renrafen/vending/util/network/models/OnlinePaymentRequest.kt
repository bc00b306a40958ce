package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/** A call of the online recharge services (XPay, Cloudpayments, Satispay): the user's wallet and what the call needs of the payment. */
class OnlinePaymentRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("amount") val amount: BigDecimal? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("transactionId") val transactionId: Long? = null,
    @SerializedName("invoiceId") val invoiceId: String? = null,
    @SerializedName("codTrans") val codTrans: String? = null,
    @SerializedName("serviceType") val serviceType: String? = null,
    @SerializedName("contractNumber") val contractNumber: String? = null,
    @SerializedName("cardBrand") val cardBrand: String? = null,
    @SerializedName("pan") val pan: String? = null,
    @SerializedName("paymentId") val paymentId: String? = null,
    @SerializedName("paymentMethod") val paymentMethod: String? = null
) : BaseRequestContext(context)
