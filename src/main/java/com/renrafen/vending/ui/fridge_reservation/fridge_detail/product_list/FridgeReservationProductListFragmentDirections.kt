/*
 * Builds the navigation steps that lead away from the fridge product list. Each pairs an action id
 * with a bundle whose key matches what the target reads: "allergeneList" and "fridgeProductModel"
 * are read by the info screen, and "fridgeSerialNumber" by the cart screen. The private
 * constructor leaves the companion's functions as the only way in.
 */
package com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.renrafen.vending.R
import com.renrafen.vending.ui.fridge_reservation.model.AllergeneModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel

class FridgeReservationProductListFragmentDirections private constructor() {
  private data class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

  companion object {
    /**
     * bundleOf stores this Parcelable array as a parcelable array, which is what
     * BundleCompat.getParcelableArray reads back.
     */
    fun goToAllergeneLit(allergeneList: Array<AllergeneModel>): NavDirections = Action(R.id.goToAllergeneLit, bundleOf("allergeneList" to allergeneList))

    fun goToCart(fridgeSerialNumber: String): NavDirections = Action(R.id.goToCart, bundleOf("fridgeSerialNumber" to fridgeSerialNumber))

    fun goToIngredient(fridgeProductModel: FridgeProductModel): NavDirections = Action(R.id.goToIngredient, bundleOf("fridgeProductModel" to fridgeProductModel))
  }
}
