/*
 * Signals that the initialize flow should not start by posting Event(false) to
 * startInitializeFlow.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

import com.renrafen.vending.ui.utils.Event

internal suspend fun CartReservationViewModel.postInitializeFlowFalse() {
            startInitializeFlow.postValue(Event(false))
        }
