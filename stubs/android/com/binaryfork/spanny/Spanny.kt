/*
 * Stand-in for Spanny (com.binaryfork:spanny), which the registry does not serve: a
 * SpannableStringBuilder whose appended parts and found texts take spans.
 */
package com.binaryfork.spanny

import android.text.SpannableStringBuilder
import android.text.Spanned

class Spanny(text: CharSequence = "") : SpannableStringBuilder(text) {

    fun interface GetSpan {
        fun getSpan(): Any
    }

    override fun append(text: CharSequence?): Spanny {
        super.append(text)
        return this
    }

    /** Appends the text with each span over it. */
    fun append(text: CharSequence?, vararg spans: Any): Spanny {
        val start = length
        super.append(text)
        spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }

    /** Puts a new span from getSpan over every occurrence of the text. */
    fun findAndSpan(textToSpan: CharSequence, getSpan: GetSpan): Spanny {
        val text = toString()
        var start = text.indexOf(textToSpan.toString())
        while (start >= 0 && textToSpan.isNotEmpty()) {
            setSpan(getSpan.getSpan(), start, start + textToSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(textToSpan.toString(), start + textToSpan.length)
        }
        return this
    }
}
