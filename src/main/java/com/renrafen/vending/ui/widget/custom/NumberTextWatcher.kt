package com.renrafen.vending.ui.widget.custom

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Keeps an amount field a number with at most two decimals: an edit that breaks it is undone. */
class NumberTextWatcher(private val editText: EditText, private val activity: Activity) : TextWatcher {
    private val amountPattern = Regex("\\d*([.,]\\d{0,2})?")
    private var previous = ""

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        previous = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        if (!amountPattern.matches(s)) s.replace(0, s.length, previous)
    }
}
