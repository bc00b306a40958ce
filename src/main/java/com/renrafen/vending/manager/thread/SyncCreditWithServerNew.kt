package com.renrafen.vending.manager.thread

/** Whether a recovery of stored transactions is being sent to the server. */
object SyncCreditWithServerNew {
    @Volatile
    private var recoveryRunning = false

    fun setRecoveryRunning(running: Boolean) {
        recoveryRunning = running
    }

    fun isRecoveryRunning() = recoveryRunning
}
