package com.renrafen.vending.util.logger.logdatamodel

/** Logged with SWITCH_WALLET: the wallets before and after, and what made the switch. */
data class SwitchWalletData(val oldWalletBrand: String?, val newWalletBrand: String?, val switchType: String?)

/** What made the current wallet change. */
enum class SwitchWalletType {
    FRIDGE_SCAN, PROMO_PUSH_NOTIFICATION, TAP, USER_CHANGE_WALLET, VM_QR_CONNECTION_SCAN, VM_SELECT
}
