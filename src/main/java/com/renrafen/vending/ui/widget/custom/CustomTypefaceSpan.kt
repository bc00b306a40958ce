package com.renrafen.vending.ui.widget.custom

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

/** Draws its text in the given typeface; a null typeface leaves the text's own. */
class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    constructor(@FontRes font: Int, context: Context?) : this(context?.let { ResourcesCompat.getFont(it, font) })

    /** The family name is not used: the typeface given is the one drawn. */
    constructor(family: String, typeface: Typeface?) : this(typeface)

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: TextPaint) {
        typeface?.let { paint.typeface = it }
    }
}
