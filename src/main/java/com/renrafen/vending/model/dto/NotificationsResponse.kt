package com.renrafen.vending.model.dto

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.util.network.models.BaseResponse

/** The number of the user's notifications not read yet. */
class NotificationsResponse(
    message: String?, result: String?,
    @SerializedName("notificationsNum") val notificationsNum: Int?
) : BaseResponse(message, result)
