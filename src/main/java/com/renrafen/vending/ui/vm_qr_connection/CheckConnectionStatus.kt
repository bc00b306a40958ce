/*
 * Lists the states of a connection check, from Init to Logout; Connecting, Connected and Unlocked
 * also carry a nextCallPeriod.
 */
package com.renrafen.vending.ui.vm_qr_connection

sealed class CheckConnectionStatus {
    data object Init: CheckConnectionStatus()
    /**
     * nextCallPeriod is nullable but defaults to 0, so leaving it out is not the same as passing
     * null.
     */
    data class Connecting(val nextCallPeriod: Long? = 0): CheckConnectionStatus()
    data class Connected(val nextCallPeriod: Long? = 0): CheckConnectionStatus()
    data class Unlocked(val nextCallPeriod: Long? = 0): CheckConnectionStatus()
    data object Disconnected: CheckConnectionStatus()
    data object ErrorOnConnection: CheckConnectionStatus()
    data object Logout: CheckConnectionStatus()
}
