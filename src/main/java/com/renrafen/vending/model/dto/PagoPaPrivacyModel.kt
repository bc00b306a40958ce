/*
 * A privacy document that Gson fills and that is passed between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must handle title then url in the same order.
 */
package com.renrafen.vending.model.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A privacy document the user accepts before a PagoPA payment: its title and address. */
data class PagoPaPrivacyModel(
    @SerializedName("title") val title: String?,
    @SerializedName("url") val url: String?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes; swapping one side would swap the two fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR, so Kotlin emits the static CREATOR field that the platform looks up.
     */
    companion object CREATOR : Parcelable.Creator<PagoPaPrivacyModel> {
        override fun createFromParcel(parcel: Parcel) = PagoPaPrivacyModel(parcel)
        /**
         * Returns an array of nulls for the platform to fill.
         */
        override fun newArray(size: Int): Array<PagoPaPrivacyModel?> = arrayOfNulls(size)
    }
}
