package com.renrafen.vending.util.network

import android.content.Context
import com.renrafen.vending.model.dto.TransactionEntity
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.logger.logdatamodel.EventModel
import com.renrafen.vending.util.network.models.BaseResponse
import com.renrafen.vending.util.network.models.RecoveryTransactionRequest
import com.renrafen.vending.util.network.models.RecoveryTransactionsResponse
import com.renrafen.vending.util.network.models.SessionLogRequest
import io.reactivex.Observable

/** The server calls as RxJava observables, for the callers that subscribe to them. */
object SmartVendingClient {

    fun sendSessionLog(context: Context, events: List<EventModel>): Observable<BaseResponse> =
        Observable.defer {
            HttpClientSelector.smartVendingApi.sendSessionLog(SessionLogRequest(context, UserDAO.getLoggedUserId(), events))
        }

    fun sendRecoveryTransactions(
        context: Context, userId: String?, transactions: ArrayList<TransactionEntity>
    ): Observable<RecoveryTransactionsResponse> = Observable.defer {
        val helper = RequestHelper(context)
        HttpClientSelector.smartVendingApi.sendRecoveryTransactions(
            RecoveryTransactionRequest(
                helper.composeAppVersionParam(), helper.composeAppKeyParam(), helper.composeAppCrcParam(),
                helper.composeLanguageParam(), helper.composeDeviceIdParam(), helper.composeBrandParam(),
                helper.composeClientTimestampParam(), userId, transactions
            )
        )
    }
}
