package com.renrafen.vending.ui.shop_online.common.models

/** A shop-online product: the discount is its old price, the percentage the saving. */
class ShopItemModel(
    val imageUrl: String?,
    val label: String,
    val title: String,
    val quantityInCart: Int,
    val amount: Double,
    val percentage: String?,
    val discount: String?
)
