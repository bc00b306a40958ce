/*
 * Forwards the checkout arguments unchanged and in the same order to the view model's
 * proceedToCheckout and returns its result.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

import android.app.Activity
import com.renrafen.vending.model.VmMode
import java.math.BigDecimal

/**
 * The credit total and wallet credit keep their Double and BigDecimal types, and nothing is
 * converted here.
 */
internal suspend fun CartReservationViewModel.proceedToCheckoutStep(activity: Activity, modeSelected: VmMode, fridgeSerial: String, totalCreditAmount: Double, walletCredit: BigDecimal, timeSlotId: Long) =
            proceedToCheckout(activity, modeSelected, fridgeSerial, totalCreditAmount, walletCredit, timeSlotId)
