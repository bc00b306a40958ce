package com.renrafen.vending.ui.otp_foodstamps.load_otp

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the code entry: the voucher service the code is for. */
data class OtpInsertFragmentArgs(val serviceSelected: String? = null) : NavArgs {
  fun toBundle() = Bundle().apply { putString("serviceSelected", serviceSelected) }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle) = OtpInsertFragmentArgs(bundle.getString("serviceSelected"))
  }
}
