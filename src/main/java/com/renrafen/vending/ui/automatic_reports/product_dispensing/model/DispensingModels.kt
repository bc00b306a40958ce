package com.renrafen.vending.ui.automatic_reports.product_dispensing.model

import java.math.BigDecimal

/** A purchase the user can report a dispensing problem of. */
data class TransactionReportsModel(
    val transactionId: Long?,
    val transactionTitle: String?,
    val transactionAmount: BigDecimal?,
    val transactionTime: Long?,
    val transactionSerialNumber: String?,
    val transactionLogoUrl: String?,
    var isSelected: Boolean,
    var isExpanded: Boolean
)

/** A kind of dispensing problem; some need notes. */
data class TransactionDetailModel(
    val transactionDetailId: String,
    val transactionDetailTitle: String,
    val transactionIsMandatoryNote: Boolean,
    var isSelected: Boolean
)
