/* Stand-in for the XPay SDK (not served): the hosted payment page's request. */
package it.evroza.xpay.Models.WebApi.Requests.FrontOffice

class ApiFrontOfficeQPRequest(val apiKey: String?, val codTrans: String?, val currency: String, val amount: Long) {
    val extraKeys = mutableMapOf<String, String>()

    fun addExtraKey(key: String, value: String) {
        extraKeys[key] = value
    }
}
