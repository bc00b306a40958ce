/*
 * Wraps a micro-market and its cart so the whole object can be put in a Parcel, with each cart
 * product parceled by MicroMarketShoppingCartDetail's own code. The constructor that reads from a
 * Parcel mirrors writeToParcel field for field: two strings, the total, the cash point, then the
 * typed list.
 */
package com.renrafen.vending.util.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The micro-market a scanned code belongs to, with the cart the server holds for it. */
data class ServiceData(
    @SerializedName("microMarketSerialNumber") val microMarketSerialNumber: String?,
    @SerializedName("microMarketName") val microMarketName: String?,
    @SerializedName("microMarketShoppingCartTotalAmount") val microMarketShoppingCartTotalAmount: Double?,
    @SerializedName("microMarketCashPoint") val microMarketCashPoint: String?,
    @SerializedName("microMarketShoppingCartDetail") val microMarketShoppingCartDetail: List<MicroMarketShoppingCartDetail>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString(),
        parcel.createTypedArrayList(MicroMarketShoppingCartDetail.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(microMarketSerialNumber)
        parcel.writeString(microMarketName)
        // writeValue keeps a missing total as null rather than 0.0.
        parcel.writeValue(microMarketShoppingCartTotalAmount)
        parcel.writeString(microMarketCashPoint)
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null, so an absent cart stays absent rather than becoming empty.
        parcel.writeTypedList(microMarketShoppingCartDetail)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ServiceData> {
        override fun createFromParcel(parcel: Parcel) = ServiceData(parcel)
        override fun newArray(size: Int): Array<ServiceData?> = arrayOfNulls(size)
    }
}
