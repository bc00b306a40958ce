/*
 * Builds navigation requests out of the multi-wallet screen. A companion factory wraps seven
 * optional values in a private NavDirections data class. That class's actionId names the target,
 * and its arguments getter copies the values into a Bundle whenever navigation reads it. A second
 * factory forwards the same seven values, in the same order, to OnboardingNavDirections for the
 * global privacy-policy action. The private constructor leaves the companion functions as the only
 * way to get a request.
 */
package com.renrafen.vending.ui.onboarding.multiwalletDestination

import android.os.Bundle
import androidx.navigation.NavDirections
import com.renrafen.vending.OnboardingNavDirections
import com.renrafen.vending.R

class MultiWalletDestinationFragmentDirections private constructor() {
    /**
     * Because this is a data class, two requests holding equal values compare equal. Callers only
     * ever see it typed as NavDirections.
     */
    private data class GoFromMultiWalletToPP(
        val walletBrand: String? = null,
        val walletId: String? = null,
        val isFromCallfriendDirection: Boolean = false,
        val notFromOnboarding: Boolean = false,
        val wsBarcode: String? = null,
        val callfriendCode: String? = null,
        val bleName: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.goFromMultiWalletToPP

        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read, so edits to a returned Bundle never reach
                // the stored values. A null string is put as a null entry under its key rather
                // than left out.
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
        fun goFromMultiWalletToPP(
            walletBrand: String? = null,
            walletId: String? = null,
            isFromCallfriendDirection: Boolean = false,
            notFromOnboarding: Boolean = false,
            wsBarcode: String? = null,
            callfriendCode: String? = null,
            bleName: String? = null
        ): NavDirections = GoFromMultiWalletToPP(walletBrand, walletId, isFromCallfriendDirection,
                notFromOnboarding, wsBarcode, callfriendCode, bleName)

        /**
         * Adds no logic of its own and passes each value through unchanged, in declared order. Its
         * defaults equal those of goFromMultiWalletToPP, so the two calls take identical
         * arguments.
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
