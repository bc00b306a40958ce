package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** A fridge product without an RFID tag that the user takes, as sent with the connection. */
data class ProductWithNoTagRequest(
    @SerializedName("fridgeProdCod") val fridgeProdCod: String?,
    @SerializedName("fridgeProdQuantity") val fridgeProdQuantity: Int?
)
