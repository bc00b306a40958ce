package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** The device's push token for a user. */
class PushTokenRequest(
    context: Context,
    @SerializedName("userId") val userId: String,
    @SerializedName("pushToken") val pushToken: String
) : BaseRequestContext(context)
