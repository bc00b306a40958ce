package com.renrafen.vending.model.singlerow

/** A row of a bottom-sheet list: the text it shows. */
interface RowItem {
    fun getName(): CharSequence
}
