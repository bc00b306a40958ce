/*
 * Gson maps the JSON key ECOMMERCE to a nullable list of ticket data.
 */
package com.renrafen.vending.model.dto

import com.google.gson.annotations.SerializedName

data class TicketVisibilityService(
    @SerializedName("ECOMMERCE")
    val ecommerce : List<ServiceTicketData>?)
