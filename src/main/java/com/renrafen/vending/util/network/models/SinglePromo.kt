package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** A promotion as the server lists it; the expiry is a yyyy-MM-dd date. */
class SinglePromo(
    @SerializedName("promoId") val promoId: Int,
    @SerializedName("promoType") val promoType: String,
    @SerializedName("promoIcon") val promoIcon: String?,
    @SerializedName("promoTitle") val promoTitle: String?,
    @SerializedName("promoDescription") val promoDescription: String?,
    @SerializedName("promoRewardAmount") val promoRewardAmount: String?,
    @SerializedName("promoExpireTime") val promoExpireTime: String?,
    @SerializedName("promoExtraData") val promoExtraData: String?
)
