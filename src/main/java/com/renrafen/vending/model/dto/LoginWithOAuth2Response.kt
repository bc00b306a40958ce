package com.renrafen.vending.model.dto

import com.google.gson.annotations.SerializedName

/** The server's answer to a login: the OAuth2 tokens, the user's profile and the integrity-check data. */
class LoginWithOAuth2Response(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("expires_in") val expiresIn: Long?,
    @SerializedName("qrCodeEnabled") val qrCodeEnabled: Boolean,
    @SerializedName("blacklistVMScan") val blacklistVMScan: String?,
    @SerializedName("accountDeletionThreshold") val accountDeletionThreshold: Int,
    @SerializedName("profileCompleteAction") val profileCompleteAction: String?,
    /** The app's signing-certificate digest the server expects, when it asks the app to check it. */
    @SerializedName("additionalData") val additionalData: String?,
    /** Base64; an even number in its first two characters asks for a Play Integrity check with it as nonce. */
    @SerializedName("additionalResult") val additionalResult: String?,
    /** The server's Google Cloud project number for the Play Integrity request. */
    @SerializedName("sequence") val sequence: Long?,
    @SerializedName("userProfile") val userProfile: UserProfile
)
