/*
 * Describes a ticket record as Gson reads it from the network, with every field nullable, and
 * makes it Parcelable so it can travel in a Bundle or Intent.
 */
package com.renrafen.vending.util.network.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

/**
 * Parcelize generates the Parcelable code from the constructor properties; ticketCreditAmount uses
 * BigDecimal so amounts keep exact decimal precision, and ticketProducts and additionalData
 * default to null when a caller omits them.
 */
@Parcelize
data class TicketItem(
    @SerializedName("ticketDate")
    val ticketDate: Long?,

    @SerializedName("ticketType")
    val ticketType: String?,

    @SerializedName("ticketSubtype")
    val ticketSubtype: String?,

    @SerializedName("ticketNotes")
    val ticketNotes: String?,

    @SerializedName("ticketStatus")
    val ticketStatus: String?,

    @SerializedName("ticketCreditAmount")
    val ticketCreditAmount: BigDecimal?,

    @SerializedName("ticketSerialNumberVm")
    val ticketSerialNumberVm: String?,

    @SerializedName("ticketProducts")
    val ticketProducts: List<FridgeSoldProducts>? = null,

    @SerializedName("additionalData")
    val additionalData: String? = null,
    ) : Parcelable
