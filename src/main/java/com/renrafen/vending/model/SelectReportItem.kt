/*
 * Holds one selectable report entry: string resource ids, an optional image resource id, and an
 * integer type code taken from the constants below.
 */
package com.renrafen.vending.model

data class SelectReportItem(

    val imageRes: Int?,
    val titleRes: Int,
    val subTitleRes: Int,
    val type: Int) {
    companion object Type{
        const val CREDIT = 1
        const val FAULT = 2
        const val OUT_OF_STOCK = 3
        const val FRIDGE_RESERVATION  = 4
        /**
         * Alias with value 4, so FRIDGE and FRIDGE_RESERVATION compare equal.
         */
        const val FRIDGE = FRIDGE_RESERVATION
        const val CONNECTION = 5
        const val CASH_POINT = 6
        const val DISPENSING_ERROR = 7
        const val ECOMMERCE = 8
        const val PAGOPA = 9
        const val OCS = 10
        const val GIFT_CARD = 11
    }
}
