package com.renrafen.vending.model.singlerow

/** A wallet of the bottom-sheet list: its name shows, its brand is picked. */
class WalletRowItem(private val walletBrand: String, private val walletName: String?) : RowItem {
    override fun getName(): String = walletName ?: walletBrand
    fun getWalletBrand(): String = walletBrand
}
