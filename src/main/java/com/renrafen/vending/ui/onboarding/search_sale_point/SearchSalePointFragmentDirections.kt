/*
 * Builds the navigation requests that leave the sale point search screen, each one pairing a fixed
 * action id with its arguments. Callers use the companion factory functions, which wrap their
 * parameters in private data classes. Those classes pack the values into a Bundle only when the
 * navigation component reads `arguments`. The global privacy policy action is handed on to
 * `OnboardingNavDirections` instead of being built here.
 */
package com.renrafen.vending.ui.onboarding.search_sale_point

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renrafen.vending.OnboardingNavDirections
import com.renrafen.vending.R
import com.renrafen.vending.ui.onboarding.multiwalletDestination.model.WalletData

/**
 * The private constructor means the class itself is never created; only its companion functions
 * are used.
 */
class SearchSalePointFragmentDirections private constructor() {
    /**
     * Being a data class, two requests with the same seven values are equal.
     */
    private data class GoToSalePointPp(
        val walletBrand: String? = null,
        val walletId: String? = null,
        val isFromCallfriendDirection: Boolean = false,
        val notFromOnboarding: Boolean = false,
        val wsBarcode: String? = null,
        val callfriendCode: String? = null,
        val bleName: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.go_to_sale_point_pp
        
        /**
         * A new Bundle is built on every read, and null strings are stored as null entries rather
         * than left out, so all seven keys are always present.
         */
        override val arguments: Bundle
                get() {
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
    
    private data class GoFromSalePointToMultiWallet(
        val walletData: Array<WalletData>? = null
    ) : NavDirections {
        override val actionId: Int = R.id.goFromSalePointToMultiWallet
        
        override val arguments: Bundle
                get() {
            val result = Bundle()
            // A null array is stored as a null entry under "walletData", and WalletData must be
            // Parcelable for this call to compile.
            result.putParcelableArray("walletData", this.walletData)
            return result
        }
    }
    
    companion object {
        fun goToSalePointPp(
            walletBrand: String? = null,
            walletId: String? = null,
            isFromCallfriendDirection: Boolean = false,
            notFromOnboarding: Boolean = false,
            wsBarcode: String? = null,
            callfriendCode: String? = null,
            bleName: String? = null
        ): NavDirections = GoToSalePointPp(
            walletBrand,
            walletId,
            isFromCallfriendDirection,
            notFromOnboarding,
            wsBarcode,
            callfriendCode,
            bleName
        )
        
        /**
         * This action carries no arguments, so it gets an empty Bundle.
         */
        fun goToQrFromSearchSalePoint(): NavDirections = ActionOnlyNavDirections(R.id.goToQrFromSearchSalePoint)
        
        fun goFromSalePointToMultiWallet(walletData: Array<WalletData>? = null): NavDirections =
                GoFromSalePointToMultiWallet(walletData)
        
        /**
         * Named arguments keep the seven values matched by name rather than position when they are
         * passed to the shared onboarding action.
         */
        fun actionGlobalSalePointPrivacyPolicyDestination(
            walletBrand: String? = null,
            walletId: String? = null,
            isFromCallfriendDirection: Boolean = false,
            notFromOnboarding: Boolean = false,
            wsBarcode: String? = null,
            callfriendCode: String? = null,
            bleName: String? = null
        ): NavDirections = OnboardingNavDirections.actionGlobalSalePointPrivacyPolicyDestination(
                walletBrand = walletBrand,
                walletId = walletId,
                isFromCallfriendDirection = isFromCallfriendDirection,
                notFromOnboarding = notFromOnboarding,
                wsBarcode = wsBarcode,
                callfriendCode = callfriendCode,
                bleName = bleName
                )
    }
}
