/*
 * Finalizes an Xpay payment through the repository's multi-fridge finalize call, keyed by order
 * number and serial.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

internal suspend fun CartReservationViewModel.xpayFinalizeResult(paymentMethodOrderNumber: String, serialNumber: String) =
        repository.finalizeMultiFridgeXpay(paymentMethodOrderNumber, serialNumber)
