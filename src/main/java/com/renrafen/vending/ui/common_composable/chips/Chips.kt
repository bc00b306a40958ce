/*
 * Two small text chips in Compose. StatusChip draws text in one colour resource on a pill in
 * another, and DiscountChip reuses it with fixed colours and the bare number wrapped in a minus
 * sign and percent.
 */
package com.renrafen.vending.ui.common_composable.chips

import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrafen.vending.R

/** A rounded label in a colour on a background colour. */
@Composable
fun StatusChip(@ColorRes containerColor: Int, @ColorRes textColor: Int, text: String) {
    // The background comes before the padding, so the pill covers the padded area around the text.
    Text(text, Modifier.background(colorResource(containerColor), CircleShape).padding(horizontal = 10.dp, vertical = 4.dp),
        color = colorResource(textColor), fontSize = 12.sp)
}

/** A discount percentage, e.g. "-20%". */
@Composable
fun DiscountChip(discount: String) = StatusChip(R.color.green_success, R.color.white, "-$discount%")
