/* Stand-in for the XPay SDK (not served): the hosted payment page's answer. */
package it.evroza.xpay.CallBacks

import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse

interface FrontOfficeCallbackQP {
    fun onConfirm(response: ApiFrontOfficeQPResponse)
    fun onCancel(response: ApiFrontOfficeQPResponse)
}
