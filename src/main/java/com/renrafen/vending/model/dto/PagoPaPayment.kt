package com.renrafen.vending.model.dto

/** One past PagoPA payment. */
class PagoPaPayment
