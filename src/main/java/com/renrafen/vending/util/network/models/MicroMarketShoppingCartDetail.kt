/*
 * Lets a micro-market cart product travel inside Parcels, including inside ServiceData's product
 * list. The secondary constructor reads seven values in exactly the order writeToParcel writes
 * them, so changing one side without the other shifts every later field.
 */
package com.renrafen.vending.util.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A product in a micro-market cart as the server sends it. */
data class MicroMarketShoppingCartDetail(
    @SerializedName("microMarketProdCod") val microMarketProdCod: String?,
    @SerializedName("microMarketProdDes") val microMarketProdDes: String?,
    @SerializedName("microMarketProdImgUrl") val microMarketProdImgUrl: String?,
    @SerializedName("microMarketProdPrice") val microMarketProdPrice: Double?,
    @SerializedName("microMarketProdQuantity") val microMarketProdQuantity: Int?,
    @SerializedName("microMarketProdLocation") val microMarketProdLocation: String?,
    @SerializedName("microMarketProdSelection") val microMarketProdSelection: String?
) : Parcelable {
    /**
     * Price and quantity come back through readValue, matching the writeValue calls, so a null
     * price or quantity stays null instead of becoming zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(microMarketProdCod)
        parcel.writeString(microMarketProdDes)
        parcel.writeString(microMarketProdImgUrl)
        parcel.writeValue(microMarketProdPrice)
        parcel.writeValue(microMarketProdQuantity)
        parcel.writeString(microMarketProdLocation)
        parcel.writeString(microMarketProdSelection)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR yields the static CREATOR field that Parcelable requires;
     * ServiceData passes it to createTypedArrayList to rebuild its cart list.
     */
    companion object CREATOR : Parcelable.Creator<MicroMarketShoppingCartDetail> {
        override fun createFromParcel(parcel: Parcel) = MicroMarketShoppingCartDetail(parcel)
        override fun newArray(size: Int): Array<MicroMarketShoppingCartDetail?> = arrayOfNulls(size)
    }
}
