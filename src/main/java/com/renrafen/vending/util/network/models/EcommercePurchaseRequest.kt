package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/** An e-commerce order paid from one of the user's wallets: its code, amount and currency. */
class EcommercePurchaseRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("orderCode") val orderCode: String?,
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("currency") val currency: String?
) : BaseRequestContext(context)
