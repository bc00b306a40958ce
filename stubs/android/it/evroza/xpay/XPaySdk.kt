/*
 * Stand-in for the XPay payment SDK (it.evroza.xpay), which the registry doesn't serve: the
 * service classes the app's XPay entry builds, and the hosted payment page (FrontOffice.paga),
 * which answers each payment, a moment later on the main thread, with the outcome set (by a test):
 * cancelled by the user (unpaid), or paid with the card brand set.
 */
package it.evroza.xpay.WebApi.Classes

import android.content.Context
import android.os.Handler
import android.os.Looper
import it.evroza.xpay.CallBacks.FrontOfficeCallbackQP
import it.evroza.xpay.Models.WebApi.Requests.FrontOffice.ApiFrontOfficeQPRequest
import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse

class FrontOffice(context: Context) {
    fun paga(request: ApiFrontOfficeQPRequest, navigation: Boolean, callback: FrontOfficeCallbackQP) {
        val brand = paidWith
        val response = ApiFrontOfficeQPResponse(request.codTrans, request.amount, brand, mapOf("pan" to "************1111", "mail" to "buyer@example.com"))
        Handler(Looper.getMainLooper()).post { if (brand == null) callback.onCancel(response) else callback.onConfirm(response) }
    }

    companion object {
        /** The card brand the next payments are paid with ("VISA", "PAYPAL"...), or null: the user cancels. */
        @JvmField var paidWith: String? = null
    }
}

class BackOffice(context: Context)
class GestioneContratti(context: Context)
class PagamentiSincroni(context: Context)
class ControlliSicurezza(context: Context)
class HostedPayments(context: Context)
class PrimiPagamentiRecurring(context: Context)
class Ricorrenze(context: Context)
class ThreeDS2(context: Context)
class Varie(context: Context)
