package com.renrafen.vending.model.dto

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/** A purchase of the user's, as the server lists it for reports. */
data class TransactionReportElement(
    @SerializedName("transactionId") val transactionId: Long?,
    @SerializedName("transactionTitle") val transactionTitle: String?,
    @SerializedName("transactionAmount") val transactionAmount: BigDecimal?,
    @SerializedName("transactionTime") val transactionTime: Long?,
    @SerializedName("transactionSerialNumberVm") val transactionSerialNumberVm: String?,
    @SerializedName("transactionIconUrl") val transactionIconUrl: String?
)

/** A kind of dispensing problem the server accepts. */
data class ProductDeliveryIssueElement(
    @SerializedName("ticketIssueId") val ticketIssueId: String?,
    @SerializedName("ticketIssueDescr") val ticketIssueDescr: String?,
    @SerializedName("ticketIssueNotesMandatory") val ticketIssueNotesMandatory: Boolean?
)
