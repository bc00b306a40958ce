package com.renrafen.vending.ui.onboarding.multiwalletDestination.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A wallet a sale point offers: its brand code (walletId), its name (walletBrand) and a machine of it there (bleName). */
@Parcelize
data class WalletData(
    @SerializedName("walletId") val walletId: String?,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("bleName") val bleName: String?
) : Parcelable
