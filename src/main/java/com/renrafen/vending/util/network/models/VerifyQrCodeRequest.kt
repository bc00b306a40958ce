package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** Asks the server what a scanned code is (a service, a payment, a micro-market cart). */
class VerifyQrCodeRequest(
    appVersion: String, appKey: String, appCrc: String, language: String, deviceId: String,
    brand: String, clientTimestamp: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("qrCodeData") val qrCodeData: String,
    @SerializedName("qrCodeAction") val qrCodeAction: String?,
    @SerializedName("walletBrand") val walletBrand: String?
) : BaseRequest(appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp)
