package com.renrafen.vending.model.dto

/** A gift card retailer of the shopping catalogue. */
class ShoppingCatalogRetailerDetail

/** A product of a shopping catalogue retailer. */
class ShoppingCatalogRetailerProduct
