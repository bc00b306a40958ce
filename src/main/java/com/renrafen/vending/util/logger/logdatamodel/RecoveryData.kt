package com.renrafen.vending.util.logger.logdatamodel

import com.renrafen.vending.model.dto.TransactionEntity

/** Logged with RECOVERY_START and RECOVERY_SUCCESS: the transactions sent. */
data class RecoverySuccessData(val transactionToRecover: List<TransactionEntity>)

/** Logged with RECOVERY_ERROR: the transactions that were not sent and the error. */
data class RecoveryErrorData(val transactionToRecover: List<TransactionEntity>, val errorCode: String?)
