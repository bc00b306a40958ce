package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/** A payment method offered for a machine connection (wallet, welfare card or a saved card). */
data class PaymentMethodResponse(
    @SerializedName("paymentMethodType") val paymentMethodType: String?,
    @SerializedName("paymentMethodId") val paymentMethodId: String?,
    @SerializedName("paymentMethodName") val paymentMethodName: String?,
    @SerializedName("paymentMethodIdentifier") val paymentMethodIdentifier: String?,
    @SerializedName("paymentMethodIconUrl") val paymentMethodIconUrl: String?,
    @SerializedName("paymentMethodCredit") val paymentMethodCredit: BigDecimal?,
    @SerializedName("fridgeOnlinePaymentService") val fridgeOnlinePaymentService: String? = null
)
