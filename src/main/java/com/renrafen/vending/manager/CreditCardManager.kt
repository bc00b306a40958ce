/*
 * Registers a card through the XPay hosted front-office page and reports the outcome on a channel
 * the caller reads. addXPayCreditCard builds the request, opens the page and returns at once. The
 * callback later sends one CreditCardResult to resultChannel on the main thread.
 */
package com.renrafen.vending.manager

import android.app.Activity
import com.renrafen.vending.manager.payments.XPayManager
import it.evroza.xpay.CallBacks.FrontOfficeCallbackQP
import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse
import it.evroza.xpay.XPay
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.math.BigDecimal

/** Adds a card for online payments on the XPay hosted page; the outcome goes on the caller's channel. */
object CreditCardManager {

    sealed class CreditCardResult {
        class CardAdded(val codTrans: String) : CreditCardResult()
        class Error(val errorCode: String) : CreditCardResult()
    }

    fun addXPayCreditCard(
        apiKey: String, secretKey: String, orderNumber: String, contractNumber: String, enabledMop: List<String>?,
        activity: Activity, timeout: Int?, resultChannel: Channel<CreditCardResult>
    ) {
        val xPayManager = XPayManager.getInstance(activity)
        // Uses a zero amount. enabledMop ["A","B"] becomes "A,B" and timeout 30 becomes "30"; each
        // stays null when not given.
        val request = xPayManager.createApiFrontOfficeQPRequest(apiKey, orderNumber, contractNumber, BigDecimal.ZERO, false, null, false, enabledMop?.joinToString(","), timeout?.toString())
        XPay(activity, secretKey).FrontOffice.paga(request, false, object : FrontOfficeCallbackQP {
            // Falls back to orderNumber when the response carries no codTrans.
            override fun onConfirm(response: ApiFrontOfficeQPResponse) = send(CreditCardResult.CardAdded(response.codTrans ?: orderNumber))
            override fun onCancel(response: ApiFrontOfficeQPResponse) = send(CreditCardResult.Error(xPayManager.CANCEL))
            fun send(result: CreditCardResult) {
                // Uses a fresh MainScope for each result, so the callback returns without waiting
                // while send suspends.
                MainScope().launch { resultChannel.send(result) }
            }
        })
    }
}
