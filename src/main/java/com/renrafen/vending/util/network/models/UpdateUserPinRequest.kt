package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** The PIN the user chose, in place of the one the server sent. */
class UpdateUserPinRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("pinCode") val pinCode: String
) : BaseRequestContext(context)
