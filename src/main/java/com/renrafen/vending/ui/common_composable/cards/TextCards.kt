/*
 * Draws full-width elevated cards with a title and a description, an optional leading image and an
 * optional trailing arrow. SimpleTextCard is ImageTextCard without an image, so layout changes
 * belong in ImageTextCard.
 */
package com.renrafen.vending.ui.common_composable.cards

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** A card with a title in the given font and colour, a description and, optionally, an arrow. */
@Composable
fun SimpleTextCard(onClick: () -> Unit, title: String, description: String, rightArrow: Boolean, @FontRes font: Int, @ColorRes color: Int) =
    ImageTextCard(onClick, title, description, rightArrow, font, color, null)

/** SimpleTextCard with an image before the texts. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ImageTextCard(onClick: () -> Unit, title: String, description: String, rightArrow: Boolean, @FontRes font: Int, @ColorRes color: Int, @DrawableRes image: Int?) {
    // The whole card is the tap target, including the arrow.
    Card(onClick, Modifier.fillMaxWidth(), elevation = 4.dp) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 8 dp end padding sits inside the 48 dp size, so the image itself is drawn 40 dp
            // wide.
            image?.let { Image(painterResource(it), null, Modifier.size(48.dp).padding(end = 8.dp)) }
            // The text column takes all the width left after the image and the arrow, which keeps
            // the arrow at the right edge.
            Column(Modifier.weight(1f)) {
                Text(title, color = colorResource(color), fontFamily = FontFamily(Font(font)))
                Text(description)
            }
            // The arrow is a text character drawn in the title's colour, not an icon.
            if (rightArrow) Text("›", color = colorResource(color))
        }
    }
}
