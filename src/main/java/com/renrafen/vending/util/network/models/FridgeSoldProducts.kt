/*
 * Carries a sold fridge product between Android components by flattening it into a Parcel and
 * rebuilding it from one. writeToParcel and the CREATOR's createFromParcel must handle the six
 * fields in the same order: three strings, then price, refill session id and quantity as nullable
 * boxed values.
 */
package com.renrafen.vending.util.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A product sold by a fridge (price in cents), as tickets carry it. */
data class FridgeSoldProducts(
    @SerializedName("prodTag") val prodTag: String?,
    @SerializedName("productDescription") val productDescription: String?,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("price") val price: Int?,
    @SerializedName("refillSessionId") val refillSessionId: Long?,
    @SerializedName("productQuantity") val productQuantity: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(prodTag)
        parcel.writeString(productDescription)
        parcel.writeString(imageUrl)
        // writeValue is used so a missing price reads back as null rather than 0; the same holds
        // for the session id and the quantity below.
        parcel.writeValue(price)
        parcel.writeValue(refillSessionId)
        parcel.writeValue(productQuantity)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FridgeSoldProducts> {
            override fun createFromParcel(parcel: Parcel) = FridgeSoldProducts(
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readValue(null) as Int?, parcel.readValue(null) as Long?, parcel.readValue(null) as Int?
            )

            override fun newArray(size: Int) = arrayOfNulls<FridgeSoldProducts>(size)
        }
    }
}
