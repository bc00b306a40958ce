/* Stand-in for the XPay SDK (not served): the MAC (request signing) set-up. */
package it.evroza.xpay.Models.WebApi.Config

class MacConfig(val secretKey: String?)

interface MacProvider
