/*
 * Holds the reply to a QR code check, filled from JSON by Gson through the SerializedName keys,
 * and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must touch the fields in the same order. Each nullable number or nested object is
 * preceded by an int flag, 0 for null and 1 for present. Strings are written directly, leaving
 * null handling to Parcel. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.renrafen.vending.util.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.PagoPaPrivacyModel

/**
 * Every property is nullable, so a reply that lacks any key still parses. The primary constructor
 * order is also the order the Parcel constructor fills.
 */
data class VerifyQrCodeResponse(
    @SerializedName("result") val result: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("serviceType") val serviceType: String?,
    @SerializedName("paymentAmount") val paymentAmount: Double?,
    @SerializedName("fiscalCode") val fiscalCode: String?,
    @SerializedName("noticeNumber") val noticeNumber: String?,
    @SerializedName("privacy") val privacy: List<PagoPaPrivacyModel?>?,
    @SerializedName("paymentMethod") val paymentMethod: PaymentMethod?,
    @SerializedName("serviceData") val serviceData: ServiceData?,
    @SerializedName("title") val title: String?,
    @SerializedName("errorCode") val errorCode: String?,
    @SerializedName("errorLevel") val errorLevel: String?,
    @SerializedName("sessionToken") val sessionToken: Long?,
    @SerializedName("walletCredit") val walletCredit: Double?
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel wrote them, and a flag of 0 yields null
     * without reading a value. For example, a null paymentAmount takes one int, while 12.5 takes
     * an int 1 followed by the double 12.5.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.createTypedArrayList(
            PagoPaPrivacyModel.CREATOR
        ),
        if (parcel.readInt() == 0) null else PaymentMethod.CREATOR!!.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else ServiceData.CREATOR!!.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(result)
        parcel.writeString(message)
        parcel.writeString(serviceType)
        // This flag-then-value pattern repeats for each nullable number and nested object below.
        // The constructor's readInt consumes the flag before deciding whether to read the value.
        if (paymentAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(paymentAmount)
        }
        parcel.writeString(fiscalCode)
        parcel.writeString(noticeNumber)
        // Writes the list size, then a 0 or 1 flag before each element's data. This is the layout
        // createTypedArrayList reads back, so null entries come back as null in the rebuilt list.
        if (privacy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(privacy.size)
            privacy.onEach { if (it == null){parcel.writeInt(0)} else{ parcel.writeInt(1); it.writeToParcel(parcel,flags)}}
        }
        if (paymentMethod == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            paymentMethod.writeToParcel(parcel, flags)
        }
        if (serviceData == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            serviceData.writeToParcel(parcel, flags)
        }
        parcel.writeString(title)
        parcel.writeString(errorCode)
        parcel.writeString(errorLevel)
        if (sessionToken == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(sessionToken)
        }
        if (walletCredit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(walletCredit)
        }
    }

    /**
     * No file descriptors are written into the parcel, so 0 is returned.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Parcelable machinery can find it. newArray returns an
     * array of nulls for that machinery to fill.
     */
    companion object CREATOR : Parcelable.Creator<VerifyQrCodeResponse> {
        override fun createFromParcel(parcel: Parcel): VerifyQrCodeResponse {
            return VerifyQrCodeResponse(parcel)
        }

        override fun newArray(size: Int): Array<VerifyQrCodeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
