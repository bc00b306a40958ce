/*
 * Passes activity, fridge serial and isModeToShow straight to retrieveProducts and returns
 * whatever it yields.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

import android.app.Activity

internal suspend fun CartReservationViewModel.retrieveProductsStep(activity: Activity, fridgeSerial: String, isModeToShow: Boolean) =
            retrieveProducts(activity, fridgeSerial, isModeToShow)
