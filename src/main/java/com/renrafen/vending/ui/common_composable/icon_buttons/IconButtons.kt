/*
 * Two circular icon buttons in Compose that share one colour rule: the primary colour when enabled
 * and solid grey when not. The same flag goes to IconButton's own enabled parameter, so a disabled
 * button also ignores clicks.
 */
package com.renrafen.vending.ui.common_composable.icon_buttons

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.renrafen.vending.R

/** An icon on a primary-coloured circle (grey when disabled). */
@Composable
fun IconSolidPrimaryButton(onClick: () -> Unit, enabled: Boolean, @DrawableRes icon: Int) {
    // The colour fills the circle, and the icon stays white either way.
    IconButton(onClick, Modifier.background(colorResource(if (enabled) R.color.colorPrimary else R.color.solidGrey), CircleShape), enabled) {
        // A null content description leaves the icon unlabelled for accessibility services.
        Icon(painterResource(icon), null, tint = colorResource(R.color.white))
    }
}

/** A primary-coloured icon in a circle outline (grey when disabled). */
@Composable
fun IconOutlinedButton(onClick: () -> Unit, enabled: Boolean, @DrawableRes icon: Int) {
    // One colour serves both the outline and the icon, so they turn grey together.
    val color = colorResource(if (enabled) R.color.colorPrimary else R.color.solidGrey)
    IconButton(onClick, Modifier.border(BorderStroke(1.dp, color), CircleShape), enabled) { Icon(painterResource(icon), null, tint = color) }
}
