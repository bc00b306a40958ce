package com.renrafen.vending.model

import java.util.Calendar

/** What the user filled in a credit-problem report form: its kind (the title shown), code, amount, time and notes. */
class CreditProblemInfo(val reportTitle: String, val code: String, val amount: Double, val dateTime: Calendar, val note: String)

/** What the user filled in a fault report form: the wallet's brand and the description. */
class FaultProblemInfo {
    var walletSelected: String? = null
    var description: String? = null
}
