/*
 * Provides four banner variants that all go through the private Banner card. Banner draws the
 * border from selected, then an optional leading icon, then the variant's text. The variants
 * differ only in whether they pass an icon, a custom font, or a bold title over a subtitle.
 */
package com.renrafen.vending.ui.common_composable.banner

import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import com.renrafen.vending.R

/** A tappable banner: primary-coloured border when selected, grey otherwise. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Banner(onClick: () -> Unit, selected: Boolean, modifier: Modifier, @DrawableRes icon: Int?, content: @Composable () -> Unit) {
    // The border is always 1 dp wide; only its colour follows selected.
    Card(onClick, modifier, border = BorderStroke(1.dp, colorResource(if (selected) R.color.colorPrimary else R.color.solidGrey))) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Without an icon, the row starts directly with the text. With one, the 8 dp end
            // padding falls inside the 32 dp size, leaving the image 24 dp wide.
            icon?.let { Image(painterResource(it), null, Modifier.size(32.dp).padding(end = 8.dp)) }
            content()
        }
    }
}

/**
 * The font resource becomes a one-font family for the text.
 */
@Composable
fun SimpleTextBanner(onClick: () -> Unit, text: String, selected: Boolean, modifier: Modifier = Modifier, @FontRes font: Int) =
    Banner(onClick, selected, modifier, null) { Text(text, fontFamily = FontFamily(Font(font))) }

/**
 * Unlike the other variants, modifier has no default here, and the text uses the default font.
 */
@Composable
fun IconTextBanner(onClick: () -> Unit, text: String, selected: Boolean, modifier: Modifier, @DrawableRes icon: Int) =
    Banner(onClick, selected, modifier, icon) { Text(text) }

/**
 * Shows the title in the bold font above a plain subtitle, with no icon.
 */
@Composable
fun TextBannerWithSubtitle(onClick: () -> Unit, title: String, subtitle: String, selected: Boolean, modifier: Modifier = Modifier) =
    Banner(onClick, selected, modifier, null) { Column { Text(title, fontFamily = FontFamily(Font(R.font.gilroy_bold))); Text(subtitle) } }

@Composable
fun IconTextBannerWithSubtitle(onClick: () -> Unit, title: String, subtitle: String, selected: Boolean, modifier: Modifier = Modifier, @DrawableRes icon: Int) =
    Banner(onClick, selected, modifier, icon) { Column { Text(title, fontFamily = FontFamily(Font(R.font.gilroy_bold))); Text(subtitle) } }
