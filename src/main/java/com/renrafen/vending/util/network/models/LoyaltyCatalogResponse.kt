package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The loyalty catalog answer: whether this is the user's first access to it. */
class LoyaltyCatalogResponse(
    @SerializedName("loyaltyUserFirstAccess") val isLoyaltyUserFirstAccess: Boolean
) : Serializable
