package com.renrafen.vending.ui.fridge_reservation.cart

import com.renrafen.vending.persistence.dao.UserDAO

/**
 * The user id is read from UserDAO on each call, alongside currentWalletBrand.
 */
internal suspend fun CartReservationViewModel.fetchFridgeCartProductDetail(fridgeSerial: String) =
            repository.getFridgeCartProductDetail(UserDAO.getUserId(), currentWalletBrand, fridgeSerial)
