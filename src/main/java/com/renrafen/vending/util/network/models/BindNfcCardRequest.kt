package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** Binds the office NFC card the user tapped (its UID, SAK and ATQA) to the user. */
class BindNfcCardRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("cardUid") val cardUid: String,
    @SerializedName("cardSak") val cardSak: String?,
    @SerializedName("cardAtqa") val cardAtqa: String?
) : BaseRequestContext(context)
