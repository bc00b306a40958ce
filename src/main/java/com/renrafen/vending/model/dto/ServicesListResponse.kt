package com.renrafen.vending.model.dto

import com.google.gson.annotations.SerializedName

/** The services of the current wallet the server lists. */
class ServicesListResponse(@SerializedName("services") val services: List<SingleService>?)
