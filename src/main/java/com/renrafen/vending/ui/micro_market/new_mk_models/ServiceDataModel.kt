package com.renrafen.vending.ui.micro_market.new_mk_models

import java.io.Serializable

/** A micro-market and its cart, as the screens use them. */
data class ServiceDataModel(
    val microMarketSerialNumber: String?,
    val microMarketName: String?,
    val microMarketShoppingCartTotalAmount: Double?,
    val microMarketCashPoint: String?,
    val microMarketShoppingCartDetail: MutableList<MicroMarketShoppingCartDetailModel>?
) : Serializable
