/*
 * Builds the navigation for goToSuccess by putting the three strings in a Bundle under message,
 * voucherOwnerLogoUrl and voucherOwnerName. OtpSuccessFragment reads back the voucherOwnerName and
 * message keys.
 */
package com.renrafen.vending.ui.otp_foodstamps.load_otp

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.renrafen.vending.R

class OtpInsertFragmentDirections private constructor() {
  private data class GoToSuccess(val message: String, val voucherOwnerLogoUrl: String, val voucherOwnerName: String) : NavDirections {
    override val actionId: Int = R.id.goToSuccess
    override val arguments get() = bundleOf("message" to message, "voucherOwnerLogoUrl" to voucherOwnerLogoUrl, "voucherOwnerName" to voucherOwnerName)
  }

  companion object {
    fun goToSuccess(message: String, voucherOwnerLogoUrl: String, voucherOwnerName: String): NavDirections = GoToSuccess(message, voucherOwnerLogoUrl, voucherOwnerName)
  }
}
