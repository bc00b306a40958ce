package com.renrafen.vending.util.logger.logdatamodel

import com.google.gson.annotations.SerializedName

/** A logged event as sent to the server: its type, time and data (JSON). */
data class EventModel(
    @SerializedName("eventType") val eventType: String,
    @SerializedName("eventTimestamp") val eventTimestamp: Long,
    @SerializedName("eventData") val eventData: String
)
