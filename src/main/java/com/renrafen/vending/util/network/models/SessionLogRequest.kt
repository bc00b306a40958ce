package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.util.logger.logdatamodel.EventModel

/** The session log: the events logged since the last upload. */
class SessionLogRequest(
    context: Context,
    @SerializedName("userId") val userId: String?,
    @SerializedName("logEvents") val logEvents: List<EventModel>
) : BaseRequestContext(context)
