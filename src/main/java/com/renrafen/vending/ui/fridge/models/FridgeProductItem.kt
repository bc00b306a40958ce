package com.renrafen.vending.ui.fridge.models

/** A product of a fridge's catalog, as the fridge screens show it; prices in cents. */
data class FridgeProductItem(
    val title: String?,
    val description: String?,
    val priceInCents: Int?,
    val productTag: String?,
    val imageUrl: String?,
    val productInformation: String?,
    val productCode: String?,
    val nutritionalInfo: String?,
    val productVM: String?,
    val indexOfSelection: Int?,
    val category: String?,
    val colorCode: String?,
    val factor: Int?,
    val shortDescription: String?,
    val isSoldOut: Boolean,
    val isFilteredOut: Boolean
)
