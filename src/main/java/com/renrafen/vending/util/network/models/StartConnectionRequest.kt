package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** Opens a vend session on a machine, found by BLE or scanned (fromScan false for an NFC tap). */
class StartConnectionRequest(
    appVersion: String, appKey: String, appCrc: String, language: String, deviceId: String,
    brand: String, clientTimestamp: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("bleName") val bleName: String,
    @SerializedName("bleAddress") val bleAddress: String,
    @SerializedName("fromScan") val fromScan: Boolean
) : BaseRequest(appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp)
