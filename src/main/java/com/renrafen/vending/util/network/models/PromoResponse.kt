package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** The promotions of the current wallet. */
class PromoResponse(@SerializedName("promo") val promo: List<SinglePromo>)
