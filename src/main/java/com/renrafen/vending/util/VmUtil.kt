package com.renrafen.vending.util

import com.renrafen.vending.model.VendingMachine

/** Reads a machine's BLE name: a wallet prefix (letters), a number of 7+ digits, then "*" when the machine is online. */
object VmUtil {
    private val BLE_NAME = Regex("^[A-Za-z]+\\d{7,}\\*?$")

    @JvmStatic
    fun isBleNameCorrectlyFormatted(bleName: String?): Boolean = bleName != null && BLE_NAME.matches(bleName)

    @JvmStatic
    fun isVmOnline(bleName: String): Boolean = bleName.endsWith("*")

    @JvmStatic
    fun parseVendingMachine(bleAddress: String, bleName: String): VendingMachine =
        VendingMachine(bleAddress, bleName, FormatUtil.getTypeVM(bleName), isVmOnline(bleName))
}
