package com.renrafen.vending.model.dto

/** The user's past PagoPA payments. */
class PagoPaHistoryResponse
