/*
 * Holds one machine's display data, signal strength and connection flags as mutable properties.
 * Each starts as null, zero or false until a caller sets it.
 */
package com.renrafen.vending.model.singlerow

import android.view.View

/** A machine row of a machine choice list. */
class SingleRowSearchVMDevice {
    var deviceType: String? = null
    var deviceImage = 0
    var deviceSerial: String? = null
    var deviceName: String? = null
    var deviceInfo: String? = null
    var deviceAddress: String? = null
    var onClickListener: View.OnClickListener? = null
    var deviceWallet: String? = null
    var isFavourite = false
    var rssi = 0
    var isConnected = false
    var isPreviouslyConnected = false
}
