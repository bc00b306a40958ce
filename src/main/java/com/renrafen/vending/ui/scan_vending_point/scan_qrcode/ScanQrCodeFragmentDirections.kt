/*
 * Supplies the navigation actions leaving the scan fragment; each method wraps one action id from
 * R in an argument-free NavDirections, and the private constructor leaves only the companion
 * methods usable.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.renrafen.vending.R

class ScanQrCodeFragmentDirections private constructor() {
    companion object {
        fun goToPagoPaSummary(): NavDirections = ActionOnlyNavDirections(R.id.goToPagoPaSummary)
        fun goToManuallyInsertData(): NavDirections = ActionOnlyNavDirections(R.id.goToManuallyInsertData)
    }
}
