package com.renrafen.vending.model.dto

/** An e-commerce order of the user: amount in the wallet's currency, date in epoch millis, status DONE, IN_PROGRESS or DENIED. */
class EcommerceOrder(val orderTitle: String?, val orderAmount: Double?, val orderStatusLabel: String?, val orderStatus: String?, val orderDate: Long?)

/** A product line of an e-commerce cart. */
class ShoppingCartDetail(val productuctImgURL: String?, val productDes: String?, val productQuantity: Int?, val productPrice: Double?)

/** A way an e-commerce order can be delivered. */
class EcommerceShippingOptions(val shippingOptionDesc: String?)
