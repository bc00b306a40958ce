/*
 * Draws a clickable filter chip fixed to the app's primary color resource. The selected flag
 * chooses between a solid primary fill with white text and a 7% primary tint with primary-colored
 * text. The border is always solid primary. The chip holds no selection state, so the caller must
 * update clickedCard from onClick.
 */
package com.renrafen.vending.ui.common_composable.cards

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrafen.vending.R

/**
 * The opt-in is required because the Material Card overload that accepts onClick is experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FilterCard(filterName: String, clickedCard: Boolean, onClick: () -> Unit){
    Card(
        modifier = Modifier.clip(RoundedCornerShape(5.dp)),
        border = BorderStroke(2.dp, colorResource(id = R.color.colorPrimary)),
        elevation = 0.dp,
        onClick = onClick,
        backgroundColor = if (clickedCard) {
            colorResource(id = R.color.colorPrimary)
        } else {
            // copy replaces only the alpha channel, keeping the primary hue, so the unselected
            // background is a faint wash rather than white.
            colorResource(id = R.color.colorPrimary).copy(alpha = 0.07f)
        },
    ) {
        Row(
            modifier = Modifier.padding(5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = filterName,
                color = if (clickedCard) {
                    // White text is used only over the opaque primary fill, which keeps the
                    // selected label readable.
                    colorResource(id = R.color.white)
                } else {
                    colorResource(id = R.color.colorPrimary)
                },
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily(
                    Font(R.font.gilroy_bold)
                ),
                fontSize = 13.sp
            )
        }
    }
}
