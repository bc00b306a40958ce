/*
 * Stand-in for the vending machines in Bluetooth range of the phone (their BLE advertising, the
 * connection to one and its diagnostic run), which this host has not: a test sets the machines in
 * range and how each one's diagnostic ends; every answer comes a moment later on the main thread.
 */
package ble

import android.os.Handler
import android.os.Looper

object VendingMachinesInRange {
    class Machine(val name: String, val address: String, val rssi: Int, val diagnosticOk: Boolean = true)

    val machines = mutableListOf<Machine>()

    /** The addresses of the machines the phone is connected to. */
    val connected = mutableSetOf<String>()

    /** Reports each machine in range, then the end of the scan. */
    fun scan(onFound: (name: String, address: String, rssi: Int) -> Unit, onComplete: () -> Unit) {
        val inRange = machines.toList()
        Handler(Looper.getMainLooper()).post { inRange.forEach { onFound(it.name, it.address, it.rssi) }; onComplete() }
    }

    /** Connects to the machine and runs its diagnostic: true when it passes, false when it fails or the machine is out of range. */
    fun runDiagnostic(address: String, onResult: (Boolean) -> Unit) {
        val machine = machines.firstOrNull { it.address == address }
        if (machine != null) connected.add(address)
        Handler(Looper.getMainLooper()).post { onResult(machine?.diagnosticOk == true) }
    }

    fun disconnect(address: String) {
        connected.remove(address)
    }
}
