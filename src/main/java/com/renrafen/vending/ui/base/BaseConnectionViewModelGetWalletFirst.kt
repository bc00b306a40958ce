/*
 * Forwards brand, BLE name and callback unchanged to getWallet.
 */
package com.renrafen.vending.ui.base

suspend fun BaseConnectionViewModel.getWalletFirst(
    walletBrand: String,
    bleName: String,
    onSuccess: (Boolean) -> Unit
) = getWallet(walletBrand, bleName, onSuccess)
