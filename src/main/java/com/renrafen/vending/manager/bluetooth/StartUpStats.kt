package com.renrafen.vending.manager.bluetooth

/** When the application last started, in epoch milliseconds. */
object StartUpStats {
    var startUpTime: Long = 0
        private set

    fun setStartUpTime() {
        startUpTime = System.currentTimeMillis()
    }
}
