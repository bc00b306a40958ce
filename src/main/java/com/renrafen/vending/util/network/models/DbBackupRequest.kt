package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.persistence.entity.LastTransactionRealm

/** A copy of the transactions the phone keeps for a user, sent when the server asks for it at login. */
class DbBackupRequest(
    context: Context,
    @SerializedName("userId") val userId: String,
    @SerializedName("hasNfc") val hasNfc: Boolean,
    @SerializedName("transactions") val transactions: List<LastTransactionRealm>
) : BaseRequestContext(context)
