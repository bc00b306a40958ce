package com.renrafen.vending.model.dto

import java.io.Serializable
import java.math.BigDecimal

/** A card (or PayPal account) saved with XPay for one-click payments: its contract. */
class PaymentMethodXpay(val contractNumber: String?, val brand: String?, val pan: String?)

/** A card saved with Cloudpayments for one-click payments. */
class PaymentMethodCloudpayments(val token: String?, val cardType: String?, val cardLastFour: String?)

/** The server's start of an XPay payment: the order and the merchant's XPay credentials for it. */
class XPayInitResponse(
    val result: String?, val message: String?, val title: String?, val errorCode: String?,
    val orderNumber: String?, val contractNumber: String?, val apiKey: String?, val secretKey: String?,
    @get:JvmName("isxPayWorksWithNotification") val xPayWorksWithNotification: Boolean
) : Serializable

/** The server's check of a paid XPay order: result "OK" with the wallet's new credit, or an error. */
class XPayFinalizeResponse(val result: String?, val paymentId: String?, val walletCredit: Double?, val error: XPayError?)

class XPayError(val code: String?, val message: String?)

/** The server's start of a Satispay payment: the page where the user pays it. */
class SatispayInitResponse(
    val result: String?, val message: String?, val title: String?, val errorCode: String?, val paymentId: String?, val redirectUrl: String?
)

/** The server's check of a Satispay payment, with the wallet's new credit. */
class SatispayFinalizeResponse(val result: String?, val message: String?, val title: String?, val errorCode: String?, val walletCredit: BigDecimal?)
