package com.renrafen.vending.ui.onboarding.multiwalletDestination.model

import android.os.Parcel
import android.os.Parcelable

/** A wallet offered on the multi-wallet screen. */
class WalletData : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<WalletData> {
        override fun createFromParcel(source: Parcel) = WalletData()

        override fun newArray(size: Int) = arrayOfNulls<WalletData>(size)
    }
}
