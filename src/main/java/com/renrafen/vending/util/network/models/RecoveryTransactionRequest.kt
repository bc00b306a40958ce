package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.TransactionEntity

/** Sends the stored transactions the server has not received yet. */
class RecoveryTransactionRequest(
    appVersion: String, appKey: String, appCrc: String, language: String, deviceId: String,
    brand: String, clientTimestamp: String,
    @SerializedName("userId") val userId: String?,
    @SerializedName("transactionToRecover") val transactionToRecover: List<TransactionEntity>
) : BaseRequest(appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp)
