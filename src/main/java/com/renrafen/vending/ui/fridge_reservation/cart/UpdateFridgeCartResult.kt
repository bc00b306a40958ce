package com.renrafen.vending.ui.fridge_reservation.cart

import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel

/**
 * Calls repository.updateSingleFridgeCart, not the updateMultiFridgeCart used by
 * fridgeOfficeCartUpdateResult.
 */
internal suspend fun CartReservationViewModel.updateFridgeCartResult(fridgeSerial: String, fridgeProductModel: FridgeProductModel) =
            repository.updateSingleFridgeCart(fridgeSerial, fridgeProductModel)
