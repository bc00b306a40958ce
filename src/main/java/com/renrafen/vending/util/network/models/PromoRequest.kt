package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** Asks for a promotion of a wallet, with the reward amount it offers (if any). */
class PromoRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("promoId") val promoId: Int,
    @SerializedName("promoType") val promoType: String?,
    @SerializedName("rewardAmount") val rewardAmount: String?
) : BaseRequestContext(context)
