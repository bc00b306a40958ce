package com.renrafen.vending.model

import androidx.annotation.StringRes
import java.io.Serializable
import java.math.BigDecimal

/** A row of the receipt shown when a vend session ends. */
sealed class ReceiptItem : Serializable {
    /** A row from the transactions stored on the phone: its label, the formatted price and the amount. */
    data class Local(@StringRes val nameRes: Int, val price: String, val amount: BigDecimal) : ReceiptItem()
}

/** The receipt of a vend session: the machine and its rows. */
data class ReceiptModel(val vm: VendingMachine?, val items: List<ReceiptItem>) : Serializable
