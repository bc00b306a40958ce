/* Stand-in for the XPay SDK (not served): the hosted payment page's answer. */
package it.evroza.xpay.Models.WebApi.Responses.FrontOffice

class ApiFrontOfficeQPResponse(val codTrans: String?, val importo: Long, val brand: String?, val extraParameters: Map<String, Any>)
