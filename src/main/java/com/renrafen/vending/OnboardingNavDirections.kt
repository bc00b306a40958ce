/*
 * Builds navigation directions for the global action to the sale point privacy policy destination.
 * The companion factory is the only way to get an instance, because both the outer constructor and
 * the data class are private. The resulting NavDirections packs its seven fields into a Bundle
 * whenever arguments is read.
 */
package com.renrafen.vending

import android.os.Bundle
import androidx.navigation.NavDirections

class OnboardingNavDirections private constructor() {
  private data class ActionGlobalSalePointPrivacyPolicyDestination(
    val walletBrand: String? = null,
    val walletId: String? = null,
    val isFromCallfriendDirection: Boolean = false,
    val notFromOnboarding: Boolean = false,
    val wsBarcode: String? = null,
    val callfriendCode: String? = null,
    val bleName: String? = null,
  ) : NavDirections {
    override val actionId: Int = R.id.action_global_salePointPrivacyPolicyDestination

    override val arguments: Bundle
      @Suppress("UNCHECKED_CAST")
      get() {
        // A new Bundle is built on every read, and the keys match the property names, so the
        // destination must read exactly these keys. A null string is stored as a null entry rather
        // than being left out.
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
    fun actionGlobalSalePointPrivacyPolicyDestination(
      walletBrand: String? = null,
      walletId: String? = null,
      isFromCallfriendDirection: Boolean = false,
      notFromOnboarding: Boolean = false,
      wsBarcode: String? = null,
      callfriendCode: String? = null,
      bleName: String? = null,
    ): NavDirections = ActionGlobalSalePointPrivacyPolicyDestination(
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
