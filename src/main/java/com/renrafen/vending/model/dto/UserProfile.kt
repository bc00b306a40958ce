package com.renrafen.vending.model.dto

import com.google.gson.annotations.SerializedName

/** The logged-in user's profile in the login answer. */
class UserProfile(
    @SerializedName("userId") val userId: String,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("countryIsoCode") val isoCode: String?,
    @SerializedName("registrationStatus") val registrationStatus: String?,
    @SerializedName("userPrivacy") val userPrivacy: UserPrivacyAndTermsModel,
    @SerializedName("newUser") val newUser: Boolean?,
    @SerializedName("forceSendLocalDb") val forceSendLocalDb: Boolean?,
    @SerializedName("walletPrefixesRegex") val walletPrefixesRegex: String?,
    @SerializedName("profileImgLink") val profileImgLink: String?,
    @SerializedName("insertCustomPinCode") private val insertCustomPinCode: Boolean?,
    @SerializedName("wallets") val wallets: List<UserWallet>
) {
    /** The user still has the PIN the server sent and must choose one. */
    fun hasToInsertCustomPinCode() = insertCustomPinCode == true
}
