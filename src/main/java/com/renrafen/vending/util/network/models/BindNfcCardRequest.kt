package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** Binds an NFC card to one of the user's wallets. */
class BindNfcCardRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("cardUid") val cardUid: String,
    @SerializedName("cardSak") val cardSak: String?,
    @SerializedName("cardAtqa") val cardAtqa: String?
) : BaseRequestContext(context)
