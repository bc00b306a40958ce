package com.renrafen.vending.manager.eventbus.event

import com.renrafen.vending.model.dto.XPayInitResponse
import com.renrafen.vending.model.dto.XpayPaymentsMethodResponse
import com.renrafen.vending.util.network.models.CloudpaymentsInitResponse
import com.renrafen.vending.util.network.models.CloudpaymentsOneClickPaymentsResponse
import java.math.BigDecimal

/** Starts the payment of the credit chosen with the wallet's online recharge service. */
class InitPaymentClient(val credit: BigDecimal?, val onlineRechargeService: String?)

/** The saved XPay methods, to choose from. */
class CreateXpayOneClickPaymentsEvent(val response: XpayPaymentsMethodResponse)

/** The saved Cloudpayments cards, to choose from. */
class CreateCloudpaymentsOneClickPaymentsEvent(val response: CloudpaymentsOneClickPaymentsResponse)

/** A new XPay payment is open: pay it on the XPay page with a saved or new contract. */
class OpenXpayOneClickClientEvent(val response: XPayInitResponse)

/** A new XPay payment is open without a contract: pay it on the XPay page. */
class OpenXpayFirstPaymentEvent(val response: XPayInitResponse)

/** The XPay notice was confirmed: go on with the payment. */
class HandleOpenXpayOneClickClientEvent(val event: OpenXpayOneClickClientEvent)

class HandleOpenXpayFirstPaymentEvent(val event: OpenXpayFirstPaymentEvent)

/** Google Pay through XPay. */
class StartGpayPaymentProcessEvent(val response: XPayInitResponse)

/** A new Cloudpayments payment is open: pay it on the Cloudpayments screen. */
class OpenCloudpaymentsClientEvent(
    val cloudpaymentsInit: CloudpaymentsInitResponse, val creditSelected: BigDecimal, val walletCurrencyCode: String, val userId: String
)

/** The Cloudpayments screen was left without paying. */
class CloudpaymentsUIReset

/** The recharge is credited. */
class ShowAnimationRechargeFragment

class ShowPaymentErrorRechargeFragment

class GenericRechargeErrorEvent

class ShowXPayErrorInCreditRechargeFragment

class ShowCloudpaymentsErrorRechargeFragment(val message: String)

/** The payment could not be confirmed with the server: its amount and order. */
class ShowXPayHTTPErrorInCreditRechargeFragment(val amount: Long, val orderNumber: String?)

class PenPaymentErrorAlert(val message: String)

class HandleProgressBarInCreditRechargeFragment(val show: Boolean)

/** The payment is being confirmed with the server. */
class SetTextMessageInCreditRechargeFragment

/** The wallet changed: the credit is to be chosen again. */
class ResetCreditPackageChoosen

class OneClickPayPalConfirmEvent(
    val loginUser: String?, val loginPassword: String?, val clientId: String?, val requestNonce: Int, val token: String?,
    val deviceDataCollected: Boolean, val clientInfo: String?
)

class OneClickPayPalCancelEvent
