/*
 * Makes a chosen payment method parcelable so it can pass between screens: the two strings are
 * written and read back in the same order, type first, then id.
 */
package com.renrafen.vending.util.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The payment method a scanned code is paid with. */
data class PaymentMethod(
    @SerializedName("paymentMethodType") val paymentMethodType: String?,
    @SerializedName("paymentMethodId") val paymentMethodId: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentMethodType)
        parcel.writeString(paymentMethodId)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so the class exposes the static field that Parcelable looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(parcel: Parcel) = PaymentMethod(parcel)
        override fun newArray(size: Int): Array<PaymentMethod?> = arrayOfNulls(size)
    }
}
