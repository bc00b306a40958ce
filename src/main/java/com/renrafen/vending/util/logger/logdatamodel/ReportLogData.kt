package com.renrafen.vending.util.logger.logdatamodel

import com.renrafen.vending.persistence.dao.UserWalletDAO

/** Logged with FAQ_TICKET: a box fault the FAQ answers was picked, on this wallet. */
data class FaqTicketData(val walletBrand: String? = UserWalletDAO.getCurrentWalletBrand())

/** Logged with DIAGNOSTIC_NO_VM_FOUND: the diagnostic scan found no machine, for this wallet. */
data class DiagnosticNoVmFound(val walletBrand: String? = UserWalletDAO.getCurrentWalletBrand())
