/*
 * Carries the fridge serial between a navigation bundle and code, under the key
 * "fridgeSerialNumber". toBundle and fromBundle mirror each other, so a null serial stays null.
 */
package com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the fridge product list: the fridge's serial number. */
data class FridgeReservationProductListFragmentArgs(val fridgeSerialNumber: String? = null) : NavArgs {
  fun toBundle() = Bundle().apply { putString("fridgeSerialNumber", fridgeSerialNumber) }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle) = FridgeReservationProductListFragmentArgs(bundle.getString("fridgeSerialNumber"))
  }
}
