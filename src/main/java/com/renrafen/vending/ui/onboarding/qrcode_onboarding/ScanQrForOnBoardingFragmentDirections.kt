/*
 * Builds navigation requests out of the QR onboarding scan screen, using the same seven values as
 * the multi-wallet screen. navigateToSalePointFromQr packs them into a private NavDirections data
 * class bound to R.id.navigateToSalePointFromQr. That class turns them into a Bundle only when its
 * arguments are read. The global privacy-policy factory hands the same values straight to
 * OnboardingNavDirections, so both paths share one argument shape.
 */
package com.renrafen.vending.ui.onboarding.qrcode_onboarding

import android.os.Bundle
import androidx.navigation.NavDirections
import com.renrafen.vending.OnboardingNavDirections
import com.renrafen.vending.R

class ScanQrForOnBoardingFragmentDirections private constructor() {
    /**
     * The trailing comma after bleName is allowed by Kotlin and changes nothing. Equality and
     * hashing come from all seven fields.
     */
    private data class NavigateToSalePointFromQr(
        val walletBrand: String? = null,
        val walletId: String? = null,
        val isFromCallfriendDirection: Boolean = false,
        val notFromOnboarding: Boolean = false,
        val wsBarcode: String? = null,
        val callfriendCode: String? = null,
        val bleName: String? = null,
    ) : NavDirections {
        override val actionId: Int = R.id.navigateToSalePointFromQr

        override val arguments: Bundle
            get() {
                // The Bundle keys are the literal strings below, so renaming one moves that value
                // under a different key. Booleans default to false, so an all-default request
                // carries false for both flags and null for the five strings.
                val result = Bundle()
                result.putString("walletBrand", this.walletBrand)
                result.putString("walletId", this.walletId)
                result.putBoolean("isFromCallfriendDirection", this.isFromCallfriendDirection)
                result.putBoolean("notFromOnboarding", this.notFromOnboarding)
                result.putString("wsBarcode", this.wsBarcode)
                result.putString("callfriendCode", this.callfriendCode)
                result.putString("bleName", this.bleName)
                return result
            }
    }

    companion object {
        fun navigateToSalePointFromQr(
            walletBrand: String? = null,
            walletId: String? = null,
            isFromCallfriendDirection: Boolean = false,
            notFromOnboarding: Boolean = false,
            wsBarcode: String? = null,
            callfriendCode: String? = null,
            bleName: String? = null
        ): NavDirections = NavigateToSalePointFromQr(walletBrand, walletId,
                isFromCallfriendDirection, notFromOnboarding, wsBarcode, callfriendCode, bleName)

        /**
         * Only forwards its arguments. Any change to OnboardingNavDirections' parameter order must
         * be matched here, because the values are passed by position.
         */
        fun actionGlobalSalePointPrivacyPolicyDestination(
            walletBrand: String? = null,
            walletId: String? = null,
            isFromCallfriendDirection: Boolean = false,
            notFromOnboarding: Boolean = false,
            wsBarcode: String? = null,
            callfriendCode: String? = null,
            bleName: String? = null
        ): NavDirections =
                OnboardingNavDirections.actionGlobalSalePointPrivacyPolicyDestination(walletBrand,
                walletId, isFromCallfriendDirection, notFromOnboarding, wsBarcode, callfriendCode,
                bleName)
    }
}
