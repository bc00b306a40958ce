/*
 * Hands a cart change for one fridge to the view model's updateFridgeCart, passing activity,
 * serial and product model unchanged.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

import android.app.Activity
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel

internal suspend fun CartReservationViewModel.updateFridgeCartStep(activity: Activity, fridgeSerial: String, fridgeProductModel: FridgeProductModel) =
            updateFridgeCart(activity, fridgeSerial, fridgeProductModel)
