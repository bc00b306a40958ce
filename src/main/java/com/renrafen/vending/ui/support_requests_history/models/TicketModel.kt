/*
 * Carries one support ticket's fields and flattens them into an Android Parcel and back.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them in
 * that same order, so the two must always change together. Nullable values that a primitive cannot
 * hold get a leading int flag. Products are written by each FridgeSoldProducts' own writeToParcel
 * and rebuilt through FridgeSoldProducts.CREATOR.
 */
package com.renrafen.vending.ui.support_requests_history.models

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import com.renrafen.vending.util.network.models.FridgeSoldProducts
import java.math.BigDecimal

data class TicketModel(
    val ticketDate: Long?,
    val ticketType: String?,
    val ticketSubtype: String?,
    val ticketNotes: String?,
    val ticketStatus: String?,
    val ticketCreditAmount: BigDecimal?,
    val ticketSerialNumberVm: String?,
    val ticketProducts: List<FridgeSoldProducts>? = null,
    val additionalData: String? = null
) : BaseTicketModel(), Parcelable {

    companion object DiffCallback : DiffUtil.ItemCallback<TicketModel>() {
        override fun areItemsTheSame(oldItem: TicketModel, newItem: TicketModel): Boolean {
            TODO("Not yet implemented")
        }

        override fun areContentsTheSame(oldItem: TicketModel, newItem: TicketModel): Boolean {
            TODO("Not yet implemented")
        }

        /**
         * Android finds this field by name through JVM reflection, so it must stay a static field
         * called CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TicketModel> = TicketModel.Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Long cannot be null in the parcel, so 0 marks null and 1 marks that a long follows.
        if (ticketDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(ticketDate)
        }
        parcel.writeString(ticketType)
        parcel.writeString(ticketSubtype)
        parcel.writeString(ticketNotes)
        parcel.writeString(ticketStatus)
        // The amount goes through Java serialization and is cast back to BigDecimal on reading.
        parcel.writeSerializable(ticketCreditAmount)
        parcel.writeString(ticketSerialNumberVm)
        // Two products produce 1, then 2, then each product's fields in list order.
        if (ticketProducts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ticketProducts.size)
            ticketProducts.forEach { product -> product.writeToParcel(parcel, flags) }
        }
        parcel.writeString(additionalData)
    }

    /**
     * 0 declares that no file descriptors are included.
     */
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<TicketModel> {
        override fun createFromParcel(parcel: Parcel): TicketModel {
            return TicketModel(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as BigDecimal?,
                parcel.readString(),
                if (parcel.readInt() == 0) null else arrayListOf<FridgeSoldProducts>().apply {
                    // The count is read only after the flag was 1, matching the write order.
                    val size = parcel.readInt()
                    repeat(size) {
                        add(
                            FridgeSoldProducts.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TicketModel?> {
            return arrayOfNulls(size)
        }
    }
}
