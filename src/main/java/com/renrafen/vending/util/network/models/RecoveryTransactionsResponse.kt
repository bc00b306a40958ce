package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.UserWallet

/** The user's wallets as the server holds them once it has the recovered transactions. */
class RecoveryTransactionsResponse(
    message: String?,
    result: String?,
    @SerializedName("userWallets") val userWallets: List<UserWallet>
) : BaseResponse(message, result)
