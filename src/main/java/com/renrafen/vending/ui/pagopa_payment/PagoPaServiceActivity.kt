package com.renrafen.vending.ui.pagopa_payment

import androidx.appcompat.app.AppCompatActivity

/** The PagoPA payment service, opened from its service card. */
class PagoPaServiceActivity : AppCompatActivity()
