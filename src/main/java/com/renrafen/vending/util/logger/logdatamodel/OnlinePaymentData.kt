package com.renrafen.vending.util.logger.logdatamodel

/** Logged with ONLINE_PAYMENT_BEGIN: the wallet, its credit, the amount and the order of a recharge. */
data class OnlinePaymentBeginData(val walletBrand: String?, val walletCredit: Float, val amount: Float, val orderId: String?, val service: String)

/** Logged with ONLINE_PAYMENT_RESPONSE: the order and the merchant of the payment service. */
data class OnlinePaymentResponseData(val orderId: String?, val merchantPublicId: String?, val service: String)

/** Logged with ONLINE_PAYMENT_FINALIZE. */
data class OnlinePaymentFinalizeData(val orderId: String?, val service: String)

data class OnlinePaymentFinalizeSuccessData(val orderId: String?, val service: String)

data class OnlinePaymentFinalizeErrorData(val orderId: String?, val service: String, val error: String?)

/** Logged with ONLINE_PAYMENT_END: result -1 credited, 0 failed. */
data class OnlinePaymentEndData(
    val walletBrand: String?, val walletCredit: Float, val amount: Float?, val orderId: String?, val result: Int, val error: String?, val service: String
)

/** Logged with PAYPAL_FEE: whether the user accepted the fee notice. */
data class PaypalFee(val choice: String, val contractNumber: String?, val walletBrand: String?)
