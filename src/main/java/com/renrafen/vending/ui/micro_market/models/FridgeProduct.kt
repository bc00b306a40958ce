package com.renrafen.vending.ui.micro_market.models

/** A product of a connected fridge: quantity is the quantity picked, initialQuantity the one already in the cart. */
class FridgeProduct(val productCod: String?, val name: String, val price: Double, val initialQuantity: Int, var quantity: Int = 1, var expanded: Boolean = false)
