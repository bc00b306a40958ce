package com.renrafen.vending.manager.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import javax.inject.Inject

/** The BLE link (GATT) to the connected machine or fridge. */
class BleSessionManager @Inject constructor() {
    var gatt: BluetoothGatt? = null

    @SuppressLint("MissingPermission")
    fun disconnectGattServer() {
        gatt?.disconnect()
        gatt?.close()
        gatt = null
    }
}
