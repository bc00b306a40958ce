package com.renrafen.vending.model.dto

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.util.network.models.BaseResponse

/** How many promotions the current wallet offers the user. */
class PromoPreviewResponse(
    message: String?, result: String?,
    @SerializedName("promoNum") val promoNum: Int?
) : BaseResponse(message, result)
