package com.renrafen.vending.util.comparator

import com.renrafen.vending.model.singlerow.SingleRowSearchVMDevice

/** Nearest machine first: the strongest BLE signal (favourites carry 1, above any reading). */
class LeDeviceComparator : Comparator<SingleRowSearchVMDevice> {
    override fun compare(a: SingleRowSearchVMDevice, b: SingleRowSearchVMDevice) = b.rssi.compareTo(a.rssi)
}
