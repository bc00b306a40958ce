package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName

/** The Play Integrity token made for the login's nonce, for the server to verify. */
class AdditionalResultRequest(
    context: Context,
    @SerializedName("integrityToken") val integrityToken: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("operation") val operation: String?
) : BaseRequestContext(context)
