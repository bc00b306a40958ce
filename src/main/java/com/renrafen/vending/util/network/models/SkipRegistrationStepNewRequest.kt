package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** Tells the server the user skipped a registration step (registrationPhase). */
data class SkipRegistrationStepNewRequest(
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("keyApp") val keyApp: String,
    @SerializedName("crcKey") val crcKey: String,
    @SerializedName("language") val language: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("brand") val brand: String,
    @SerializedName("clientTimestamp") val clientTimestamp: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("registrationPhase") val registrationPhase: String
)
