package com.renrafen.vending.ui.transaction_history.models

import java.math.BigDecimal

/** A product row of a purchase's detail. */
data class PurchaseModel(val name: String, val price: BigDecimal, val quantity: Int)
