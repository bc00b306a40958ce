package com.renrafen.vending.ui.micro_market.new_mk_models

import java.io.Serializable

/**
 * A micro-market product: microMarketProdQuantity is the quantity picked, initialQuantity the one
 * already in the cart; expanded tells whether its row is open.
 */
class MicroMarketShoppingCartDetailModel(
    val microMarketProdCod: String?,
    val microMarketProdDes: String?,
    val microMarketProdImgUrl: String?,
    val microMarketProdPrice: Double?,
    microMarketProdQuantity: Int?,
    val microMarketProdLocation: String?,
    val microMarketProdSelection: String?,
    var microMarketProdQuantitySelected: Int?,
    val initialQuantity: Int = 0
) : Serializable {
    var microMarketProdQuantity: Int = microMarketProdQuantity ?: 0
    var expanded = false
}
