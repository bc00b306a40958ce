package com.renrafen.vending.ui.automatic_reports

/** What the automatic check of a report found. */
enum class ReportOutcome { TimeoutExceeded, TransactionsFound, TransactionsNotFound }

/** Shared state of the online-recharge report: whether the user came from its automatic check (and it found nothing). */
class OnlineRechargeUtils {
    var fromOnlineRechargeReport: Boolean? = null
}
