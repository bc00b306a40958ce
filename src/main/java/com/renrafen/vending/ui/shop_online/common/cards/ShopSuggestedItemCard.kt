/*
 * Draws a fixed-size, clickable Material card for one suggested shop item. ShopSuggestedItemCard
 * supplies the card frame and click handling, then hands the item to
 * ShopSuggestedItemCardMainLayout for the content. The layout splits the card's width between two
 * parts. On the left is an image box with an optional percentage chip on top. On the right is a
 * text column with the label, the title, the formatted amount and the discount text struck
 * through.
 */
package com.renrafen.vending.ui.shop_online.common.cards

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.GlideImage
import com.renrafen.vending.R
import com.renrafen.vending.ui.shop_online.common.models.ShopItemModel
import com.renrafen.vending.util.toFormattedAmount

import java.math.BigDecimal

/**
 * With a null onClick the card still receives clicks, but they do nothing. Otherwise each click
 * passes back the same item instance the card was drawn with.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ShopSuggestedItemCard(
    item: ShopItemModel,
    onClick: ((ShopItemModel) -> Unit)?
) {
    // The clip comes before the size modifiers, so the 5dp rounded shape is clipped over the whole
    // 300dp by 120dp card.
    Card(
        modifier = Modifier
            .clip(shape = RoundedCornerShape(5.dp))
            .height(120.dp)
            .width(300.dp),
        elevation = 4.dp,
        onClick = { onClick?.invoke(item) }
    ) {
        Row {
            ShopSuggestedItemCardMainLayout(item)
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ShopSuggestedItemCardMainLayout(item: ShopItemModel) {
    Row {
        // The 10dp spacer has no weight, so it is measured first and the weights share what
        // remains. For a 300dp card that leaves 290dp: 0.4 gives 116dp to the image box and 0.6
        // gives 174dp to the text column.
        Box(
            modifier = Modifier
                .height(120.dp)
                .weight(weight = 0.4f)
        ) {
            // The image is drawn only when imageUrl is non-null. The chip is declared after it in
            // the same Box, so the chip paints on top of the image.
            if (item.imageUrl != null)
                GlideImage(
                    model = item.imageUrl,
                    contentDescription = "ImageUrl"
                )

            if (!item.percentage.isNullOrEmpty())
                // The chip appears only when percentage is neither null nor empty, which is what
                // makes the non-null assertion in the label safe. Its onClick is empty, so tapping
                // the chip does nothing.
                SuggestionChip(
                    onClick = {},
                    label = {
                        Text(
                            item.percentage!!,
                            color = colorResource(R.color.white),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily(Font(R.font.gilroy_bold)),
                        )
                    },
                    modifier = Modifier
                        .padding(10.dp),
                    shape = CircleShape,
                    colors = SuggestionChipDefaults.suggestionChipColors(
                        containerColor = colorResource(R.color.green_success)
                    ),
                    border = BorderStroke(1.dp, colorResource(R.color.green_success))
                )
        }

        Spacer(modifier = Modifier.width(10.dp))

        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(weight = 0.6f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.label,
                color = colorResource(R.color.solidGrey),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily(Font(R.font.gilroy_regular))
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = item.title,
                color = colorResource(R.color.black),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily(Font(R.font.gilroy_bold))
            )
            Spacer(modifier = Modifier.height(2.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The amount goes through its string form before toFormattedAmount, so the
                // BigDecimal holds exactly the digits toString prints. A string that is not a
                // valid decimal makes toBigDecimal throw during composition.
                Text(
                    text = item.amount.toString().toBigDecimal().toFormattedAmount(),
                    color = colorResource(R.color.black),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.gilroy_bold))
                )

                Spacer(modifier = Modifier.width(2.dp))

                // A null discount renders as an empty Text, so the row keeps the same structure.
                // The line-through is added to a copy of the ambient LocalTextStyle, so the other
                // inherited style settings stay in place.
                Text(
                    text = item.discount ?: "",
                    color = colorResource(R.color.solidGrey),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.gilroy_regular)),
                    style = LocalTextStyle.current.copy(
                        textDecoration = TextDecoration.LineThrough
                    )
                )
            }
        }
    }
}
