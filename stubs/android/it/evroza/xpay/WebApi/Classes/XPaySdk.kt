/*
 * Stand-in for the XPay payment SDK (it.evroza.xpay), which the registry doesn't serve: the
 * service classes the app's XPay entry builds, and the hosted payment page (FrontOffice.paga),
 * which answers each payment, a moment later on the main thread, with the outcome set (by a test):
 * cancelled by the user (unpaid), or paid with the card brand and number set; XPay notifies the
 * merchant's server of each order paid.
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
        val from = paidFrom.orEmpty()
        // A PayPal payment is known by the account's mail, a card's by its number with all but the last four digits hidden.
        val identifier = if (brand.equals("PAYPAL", true)) mapOf("mail" to from) else mapOf("pan" to from.takeLast(4).padStart(from.length, '*'))
        val response = ApiFrontOfficeQPResponse(request.codTrans, request.amount, brand, identifier)
        if (brand != null) {
            paid[request.codTrans] = response
            notify?.invoke(response)
        }
        Handler(Looper.getMainLooper()).post { if (brand == null) callback.onCancel(response) else callback.onConfirm(response) }
    }

    companion object {
        /** The card brand the next payments are paid with ("VISA", "PAYPAL"...), or null: the user cancels. */
        @JvmField var paidWith: String? = null
        /** The number of the card they are paid with (for PayPal, the account's mail). */
        @JvmField var paidFrom: String? = null
        /** The orders paid on the page (codTrans -> its answer), which XPay tells the merchant's server of. */
        @JvmField val paid = mutableMapOf<String?, ApiFrontOfficeQPResponse>()
        /** XPay's notification of an order paid to the merchant's server it is set up for. */
        @JvmField var notify: ((ApiFrontOfficeQPResponse) -> Unit)? = null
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
