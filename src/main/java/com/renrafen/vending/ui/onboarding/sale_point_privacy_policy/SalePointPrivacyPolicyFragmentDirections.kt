/*
 * Builds the NavDirections that lead away from the privacy policy screen. One leads to
 * accept-profiling with a walletId, one to the single-wallet callfriend destination with no
 * arguments, and a global action leads back to this screen.
 */
package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renrafen.vending.OnboardingNavDirections
import com.renrafen.vending.R

class SalePointPrivacyPolicyFragmentDirections private constructor() {
  /**
   * Each read of arguments builds a new Bundle that holds only the walletId key.
   */
  private data class GoToAcceptProfiling(
    val walletId: String? ="\"\""
  ) : NavDirections {
    override val actionId: Int = R.id.go_to_accept_profiling

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("walletId", this.walletId)
        return result
      }
  }

  companion object {
    /**
     * The return type is NavDirections, so callers never see the private class.
     */
    fun goToAcceptProfiling(walletId: String? ="\"\""): NavDirections = GoToAcceptProfiling(walletId)

    fun goToSingleWalletCallfriend(): NavDirections =
        ActionOnlyNavDirections(R.id.goToSingleWalletCallfriend)

    /**
     * Passes each argument through unchanged, with the same defaults as
     * SalePointPrivacyPolicyFragmentArgs, to the shared OnboardingNavDirections action.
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
        walletBrand = walletBrand,walletId = walletId,isFromCallfriendDirection =
        isFromCallfriendDirection,notFromOnboarding = notFromOnboarding,wsBarcode = wsBarcode,callfriendCode = callfriendCode,bleName = bleName)
  }
}
