/*
 * Draws a clickable filter chip whose accent is an optional ARGB int, or the app's primary color
 * resource when that int is null. The border always uses the accent. The clickedCard flag switches
 * between a solid accent fill with white text and a faint accent tint with accent-colored text.
 * The chip keeps no state, so the caller must toggle clickedCard inside onClick to show the
 * selection.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrafen.vending.R

/**
 * The opt-in is required because the Material Card overload that takes onClick is marked
 * experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CustomFilterCard(filterName: String, clickedCard: Boolean, onClick: () -> Unit, color: Int?){
    Card(
        modifier = Modifier.clip(RoundedCornerShape(5.dp)),
        border = BorderStroke(2.dp, if(color == null) colorResource(id = R.color.colorPrimary) else Color(color)),
        elevation = 0.dp,
        onClick = onClick,
        backgroundColor = if (clickedCard) {
            if(color == null) colorResource(id = R.color.colorPrimary) else Color(color)
        } else {
            // copy keeps the RGB and replaces only the alpha, so the unselected fill is a 7% wash
            // of the same accent. For red, that is roughly 18 of 255 alpha.
            if(color == null) colorResource(id = R.color.colorPrimary).copy(alpha = 0.07f) else Color(color).copy(alpha = 0.07f)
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
                    // The text turns white when selected because the accent fill behind it is then
                    // fully opaque.
                    colorResource(id = R.color.white)
                } else {
                    // When not selected, the text uses the accent so it stands out against the
                    // pale tint.
                    if(color == null) colorResource(id = R.color.colorPrimary) else Color(color)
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
