package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** The PIN received by SMS for a phone number; userId names the account a new number is confirmed for. */
class ConfirmPinCodeRequest(
    context: Context,
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("pinCode") val pinCode: String,
    @SerializedName("userId") val userId: String?
) : BaseRequestContext(context)
