package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.WalletPrivacyAndTermsModel

/** The consents the user gave for a wallet, and the machine (BLE name) it was chosen from. */
class WalletPrivacyRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("bleName") val bleName: String?,
    @SerializedName("walletPrivacy") val walletPrivacy: WalletPrivacyAndTermsModel?
) : BaseRequestContext(context)
