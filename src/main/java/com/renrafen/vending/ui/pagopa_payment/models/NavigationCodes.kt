package com.renrafen.vending.ui.pagopa_payment.models

/** Where the PagoPA flow goes after its privacy step. */
enum class NavigationCodes {
    TO_MANUALLY_INSERT
}
