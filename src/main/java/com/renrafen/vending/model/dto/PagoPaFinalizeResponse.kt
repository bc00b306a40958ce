package com.renrafen.vending.model.dto

/** The answer that completes a PagoPA payment. */
class PagoPaFinalizeResponse
