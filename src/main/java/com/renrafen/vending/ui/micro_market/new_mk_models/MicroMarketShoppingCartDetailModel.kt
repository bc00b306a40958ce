package com.renrafen.vending.ui.micro_market.new_mk_models

import java.io.Serializable

/** A micro-market product and the quantity the user picked. */
data class MicroMarketShoppingCartDetailModel(
    val microMarketProdCod: String?,
    val microMarketProdDes: String?,
    val microMarketProdImgUrl: String?,
    val microMarketProdPrice: Double?,
    val microMarketProdQuantity: Int?,
    val microMarketProdLocation: String?,
    val microMarketProdSelection: String?,
    var microMarketProdQuantitySelected: Int?
) : Serializable
