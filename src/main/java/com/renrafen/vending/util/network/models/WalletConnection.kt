package com.renrafen.vending.util.network.models

/** The wallet answered for a QR-code connection. */
class WalletConnection
