package com.renrafen.vending.model.dto

/** The server's answer to an e-commerce order paid from the wallet: the order's number. */
class EcommerceOrderResponse(val orderNumber: String?)
