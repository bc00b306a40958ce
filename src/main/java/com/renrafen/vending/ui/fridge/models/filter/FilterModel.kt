package com.renrafen.vending.ui.fridge.models.filter

/** A product category to filter a fridge's products by: its code, name and colour. */
data class FilterModel(val productCategoryCod: String?, val title: String?, val colorHex: String?, var isChecked: Boolean = false)
