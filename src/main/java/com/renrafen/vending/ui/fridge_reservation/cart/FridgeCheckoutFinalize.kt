/*
 * Forwards a fridge reservation checkout finalize request from the cart view model to its
 * repository.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

import com.renrafen.vending.util.network.models.FridgeReservationCheckoutFinalizeResponse
import com.renrafen.vending.util.network.models.ResultWrapper

/**
 * Returns the repository's ResultWrapper as is, with no mapping or checks added here.
 */
suspend fun CartReservationViewModel.fridgeCheckoutFinalize(
    paymentMethodOrderNumber: String,
    serialNumber: String
): ResultWrapper<FridgeReservationCheckoutFinalizeResponse> =
    repository.finalizeSingleFridgeXpay(paymentMethodOrderNumber, serialNumber)
