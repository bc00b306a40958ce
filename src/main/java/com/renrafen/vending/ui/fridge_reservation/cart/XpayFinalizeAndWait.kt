/*
 * Delegates to xpayFinalize with the same two arguments; any result it returns is dropped.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

suspend fun CartReservationViewModel.xpayFinalizeAndWait(
    paymentMethodOrderNumber: String,
    serialNumber: String
) {
    xpayFinalize(paymentMethodOrderNumber, serialNumber)
}
