/* Stand-in for the XPay SDK (not served): the base of its API answers. */
package it.evroza.xpay.Models.WebApi.Responses

open class ApiBaseResponse
