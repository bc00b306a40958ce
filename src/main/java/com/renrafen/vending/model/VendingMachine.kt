package com.renrafen.vending.model

import java.io.Serializable

/** A vending machine or fridge the app connects to, from its BLE address and advertised name. */
data class VendingMachine(
    val bleAddress: String,
    val bleName: String,
    val vmType: Int,
    val online: Boolean = false
) : Serializable
