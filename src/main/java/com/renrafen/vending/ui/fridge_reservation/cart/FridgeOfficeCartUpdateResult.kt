package com.renrafen.vending.ui.fridge_reservation.cart

import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel

/**
 * Calls fridgeOfficeCartUpdate, not updateFridgeCart as updateFridgeCartResult does.
 */
internal suspend fun CartReservationViewModel.fridgeOfficeCartUpdateResult(fridgeSerial: String, fridgeProductModel: FridgeProductModel) =
        repository.fridgeOfficeCartUpdate(fridgeSerial, fridgeProductModel)
