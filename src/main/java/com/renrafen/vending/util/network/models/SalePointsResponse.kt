package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.ui.onboarding.multiwalletDestination.model.WalletData

/** The sale points the server found, each with the wallets it offers. */
class SalePointsResponse(
    message: String?, result: String?,
    @SerializedName("salePoints") val salePoints: List<SalePoint>?
) : BaseResponse(message, result) {
    class SalePoint(
        @SerializedName("salePointName") val salePointName: String?,
        @SerializedName("wallets") val wallets: List<WalletData>
    )
}
