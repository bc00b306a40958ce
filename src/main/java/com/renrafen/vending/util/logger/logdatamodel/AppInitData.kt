package com.renrafen.vending.util.logger.logdatamodel

/** Logged with APP_INIT: how the app started, and the time its start-up checks took. */
data class AppInitData(
    val autologin: Boolean,
    val fromNotification: Boolean,
    val walletBrand: String?,
    val bleName: String?,
    val startCheckEnv: Long
)
