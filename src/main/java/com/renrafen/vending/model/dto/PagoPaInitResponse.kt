package com.renrafen.vending.model.dto

/** The answer that starts a PagoPA payment. */
class PagoPaInitResponse
