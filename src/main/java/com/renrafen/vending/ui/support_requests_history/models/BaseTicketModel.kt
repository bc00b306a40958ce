package com.renrafen.vending.ui.support_requests_history.models

/** An entry of the support history. */
open class BaseTicketModel
