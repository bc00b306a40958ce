package com.renrafen.vending.util.logger.logdatamodel

/** Logged with CREATION_WALLET_PRIVACY: the wallet-creation privacy page was shown. */
class CreationWalletPrivacyData

/** Logged with CREATION_WALLET_LOG_OUT: the user left wallet creation by logging out. */
class CreationWalletLogOutData
