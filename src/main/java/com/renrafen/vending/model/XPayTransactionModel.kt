package com.renrafen.vending.model

/** An XPay payment waiting for the server's finalize answer: its amount, method and order. */
class XPayTransactionModel(val amount: Long, val transactionType: String?, val orderNum: String?)
