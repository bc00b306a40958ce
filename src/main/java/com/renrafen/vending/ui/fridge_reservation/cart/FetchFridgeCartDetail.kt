/*
 * Returns the repository's single-fridge product lookup for the given fridge serial.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

internal suspend fun CartReservationViewModel.fetchFridgeCartDetail(fridgeSerial: String) =
            repository.fetchSingleFridgeProducts(fridgeSerial)
