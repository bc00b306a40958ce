package com.renrafen.vending.ui.fridge_reservation.cart

import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel

/**
 * Calls updateMultiFridgeCart, not updateSingleFridgeCart as updateFridgeCartResult does.
 */
internal suspend fun CartReservationViewModel.fridgeOfficeCartUpdateResult(fridgeSerial: String, fridgeProductModel: FridgeProductModel) =
        repository.updateMultiFridgeCart(fridgeSerial, fridgeProductModel)
