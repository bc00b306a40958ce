package com.renrafen.vending.model.singlerow

/** A credit problem kind of the bottom-sheet list: its text and its problem code. */
class ReportProblemRowItem(private val name: String, private val type: String) : RowItem {
    override fun getName(): String = name
    fun getType(): String = type
}
