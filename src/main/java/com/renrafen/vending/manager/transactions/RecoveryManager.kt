/*
 * Sends the logged user's unsent stored transactions to the server and records the outcome.
 * performRecoveryFromBackgroundToForeground reads the batch and ids through
 * retrieveTransactionNotSent, then sends the batch on the io scheduler. On success it marks the
 * ids sent, stores the answer's wallets and logs success; on error it only logs. The running flag
 * in SyncCreditWithServerNew is shared state that keeps two recoveries from being sent together.
 */
package com.renrafen.vending.manager.transactions

import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.manager.thread.SyncCreditWithServerNew
import com.renrafen.vending.model.dto.TransactionEntity
import com.renrafen.vending.model.dto.UserWallet
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.LoggableEvents
import com.renrafen.vending.util.logger.logdatamodel.RecoveryErrorData
import com.renrafen.vending.util.logger.logdatamodel.RecoverySuccessData
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

/**
 * Sends the logged user's stored transactions that the server has not received (the batch that
 * RecoveryTransactionManager builds), marks them sent once the server has them and stores the
 * wallets of its answer.
 */
object RecoveryManager {

    /**
     * The ids come from a separate query rather than from the batch itself.
     */
    class TransactionsNotSent(val transactionToSend: ArrayList<TransactionEntity>, val transactionIds: List<String>)

    /**
     * use closes the Realm before returning, so only the plain batch list and id strings leave
     * this method.
     */
    fun retrieveTransactionNotSent(): TransactionsNotSent = Realm.getDefaultInstance().use { realm ->
        val userId = UserDAO.getUserId()
        /**
         * The batch query takes the user id as an Int, while the id query below takes it as
         * returned.
         */
        val batch = RecoveryTransactionManager().getTransactionArray(userId.toInt(), realm)
        /**
         * Only records with creditSent 0, badRequest 0 and not rolled back count. For example, a
         * record with badRequest 1 is never marked sent here.
         */
        val ids = RealmManager.getAllLastTransactionsByUserId(realm, userId)
            .filter { it.creditSent == 0 && it.badRequest == 0 && !it.rollbacked }
            .map { it.id }
        TransactionsNotSent(batch, ids)
    }

    /**
     * All ids are updated in one transaction; an id with no record is skipped by the safe call.
     */
    fun saveTransactionSent(transactionIds: List<String>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                transactionIds.forEach { id -> RealmManager.getLastTransactionById(id, realm)?.creditSent = 1 }
            }
        }
    }

    /**
     * Hands the server's wallets to the same update that autologin uses.
     */
    fun updateWalletAfterRecovery(wallets: List<UserWallet>) = UserWalletDAO.updateUserWalletsOnAutologin(wallets, false)

    fun performRecoveryFromBackgroundToForeground() {
        // With nobody logged in, nothing is queried or sent.
        val userId = UserDAO.getLoggedUserId() ?: return
        // Runs on the calling thread, before the running check.
        val pending = retrieveTransactionNotSent()
        // An empty batch returns here even if the id list is not empty.
        if (pending.transactionToSend.isEmpty() || SyncCreditWithServerNew.isRecoveryRunning()) return
        // Set before subscribing, so a call arriving during the request stops at the check above.
        SyncCreditWithServerNew.setRecoveryRunning(true)
        // doOnTerminate clears the flag after both success and error, so a later call can start a
        // new recovery.
        SmartVendingClient.sendRecoveryTransactions(SmartVendingApplication.appContext, userId, pending.transactionToSend)
            .subscribeOn(Schedulers.io())
            .doOnTerminate { SyncCreditWithServerNew.setRecoveryRunning(false) }
            .subscribe({ response ->
                saveTransactionSent(pending.transactionIds)
                // Wallets are stored after the ids are marked sent, in the same success callback.
                updateWalletAfterRecovery(response.userWallets)
                EventsLog.logEvent(LoggableEvents.Events.RECOVERY_SUCCESS, RecoverySuccessData(pending.transactionToSend))
            }, { error ->
                EventsLog.logEvent(LoggableEvents.Events.RECOVERY_ERROR, RecoveryErrorData(pending.transactionToSend, error.message))
            })
    }
}
