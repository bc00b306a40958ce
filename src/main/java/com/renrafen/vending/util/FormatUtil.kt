package com.renrafen.vending.util

/**
 * Reads the app's codes. A machine's QR code is a two-letter type prefix ("CN" for a connection)
 * followed by the machine's BLE name.
 */
object FormatUtil {

    @JvmStatic
    fun getBleAddressFromQr(qr: String?): String = qr?.drop(2) ?: ""

    /** A MAC address without its separators, e.g. "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF". */
    @JvmStatic
    fun cleanMacAddress(address: String?): String? = address?.replace(":", "")
}
