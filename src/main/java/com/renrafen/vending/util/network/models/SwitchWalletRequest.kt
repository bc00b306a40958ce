package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** Makes one of the user's wallets the current one. */
class SwitchWalletRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("walletBrand") val walletBrand: String
) : BaseRequestContext(context)
