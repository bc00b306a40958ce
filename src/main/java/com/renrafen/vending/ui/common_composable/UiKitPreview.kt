/*
 * Builds one scrollable Compose preview that lays out the shared UI kit components together,
 * filled with sample text and with colours, fonts and drawables from R. UiPreview stacks sections
 * in a single Column, with a 10dp spacer between each section. Side-by-side groups sit in
 * full-width Rows. Every click handler is an empty lambda, so no interaction in the preview
 * changes any state.
 */
package com.renrafen.vending.ui.common_composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.renrafen.vending.R
import com.renrafen.vending.ui.common_composable.banner.IconTextBanner
import com.renrafen.vending.ui.common_composable.banner.IconTextBannerWithSubtitle
import com.renrafen.vending.ui.common_composable.banner.SimpleTextBanner
import com.renrafen.vending.ui.common_composable.banner.TextBannerWithSubtitle
import com.renrafen.vending.ui.common_composable.buttons.OutlinedPrimaryButton
import com.renrafen.vending.ui.common_composable.buttons.PrimaryGradientButton
import com.renrafen.vending.ui.common_composable.cards.ImageTextCard
import com.renrafen.vending.ui.common_composable.cards.SimpleTextCard
import com.renrafen.vending.ui.common_composable.chips.DiscountChip
import com.renrafen.vending.ui.common_composable.chips.StatusChip
import com.renrafen.vending.ui.common_composable.icon_buttons.IconOutlinedButton
import com.renrafen.vending.ui.common_composable.icon_buttons.IconSolidPrimaryButton

@Preview(showBackground = true)
@Composable
fun UiPreview() {
    // verticalScroll with rememberScrollState lets the content scroll when it is taller than the
    // preview pane, and the remembered state keeps the scroll position across recompositions.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceEvenly spreads the width the four chips leave unused into equal gaps before,
        // between and after them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Each StatusChip pairs a transparent colour resource with a solid one and a label.
            StatusChip(R.color.yellowTransparent,R.color.yellow,"Warning")
            StatusChip(R.color.redTransparent,R.color.red_error,"Error")
            StatusChip(R.color.greenTransparent,R.color.green_success,"Success")
            // The discount value is passed as the String "20", not as a number.
            DiscountChip("20")
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Each button is shown twice, once with true and once with false as its second argument,
        // each with its own label, so both variants stack one under the other.
        PrimaryGradientButton(onClick = { }, true, "ENBALED")
        Spacer(modifier = Modifier.height(10.dp))
        PrimaryGradientButton(onClick = { }, false, "DISABLED")
        Spacer(modifier = Modifier.height(10.dp))
        OutlinedPrimaryButton(onClick = { }, true, "ENBALED")
        Spacer(modifier = Modifier.height(10.dp))
        OutlinedPrimaryButton(onClick = { }, false, "DISABLED")
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The 20dp Spacers count as Row children, so SpaceEvenly adds its own gaps on top of
            // these fixed widths.
            IconSolidPrimaryButton(onClick = { }, true, R.drawable.mp_pencil_edit_white)
            Spacer(modifier = Modifier.width(20.dp))
            IconSolidPrimaryButton(onClick = { }, false, R.drawable.mp_pencil_edit_white)
            Spacer(modifier = Modifier.width(20.dp))
            IconOutlinedButton(onClick = { }, true, R.drawable.mp_pencil_edit_white)
            Spacer(modifier = Modifier.width(20.dp))
            IconOutlinedButton(onClick = { }, false, R.drawable.mp_pencil_edit_white)
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Modifier.weight comes from RowScope, so it can only be built inside this Row lambda.
            // The two 0.5 weights split the width left after the 20dp spacer evenly: in a 400dp
            // row each banner gets (400 − 20) / 2 = 190dp. Weighted children take all the space
            // that remains, so SpaceEvenly adds no gaps in this row.
            SimpleTextBanner(onClick = { }, "Text", true, Modifier.weight(0.5f), R.font.gilroy_semi_bold)
            Spacer(modifier = Modifier.width(20.dp))
            SimpleTextBanner(onClick = { }, "Text", false, Modifier.weight(0.5f), R.font.gilroy_regular)
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // With no modifier argument, the font can no longer be passed by position and has to
            // be named.
            SimpleTextBanner(onClick = { }, "Text", true, font = R.font.gilroy_semi_bold)
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Uses the same 0.5 / 0.5 weight split as the text banners, with the drawable passed
            // as the last positional argument.
            IconTextBanner(onClick = { }, "Text", true, Modifier.weight(0.5f),R.drawable.mp_add_button_square_color)
            Spacer(modifier = Modifier.width(20.dp))
            IconTextBanner(onClick = { }, "Text", false, Modifier.weight(0.5f),R.drawable.mp_add_button_square_color)
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The subtitle holds two lines and ends with a newline.
            TextBannerWithSubtitle(onClick = { }, "Lorem","Lorem ipsum dolor sit amet\nLorem ipsum dolor sit amet\n", true)
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The icon is passed by name because the modifier argument is skipped.
            IconTextBannerWithSubtitle(onClick = { }, "Lorem","Lorem ipsum dolor sit amet", true, icon = R.drawable.mp_start_fridge_list)
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Puts the plain and the icon subtitle banners side by side with equal 0.5 weights, so
            // each gets half of the width left after the spacer.
            TextBannerWithSubtitle(onClick = { }, "Lorem","Lorem ipsum dolor sit amet", true, Modifier.weight(0.5f))
            Spacer(modifier = Modifier.width(20.dp))
            IconTextBannerWithSubtitle(onClick = { }, "Lorem","Lorem ipsum dolor sit amet", true, Modifier.weight(0.5f), R.drawable.mp_start_fridge_list)
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Both cards take the same named arguments; ImageTextCard adds an image drawable on top of
        // them.
        SimpleTextCard(onClick = { },title = "Lorem", description = "Lorem ipsum dolor sit amet, consectur", rightArrow = true, font = R.font.gilroy_bold, color = R.color.colorPrimary)
        Spacer(modifier = Modifier.height(10.dp))
        ImageTextCard(onClick = { },title = "Lorem", description = "Lorem ipsum dolor sit amet, consectur", rightArrow = true, font = R.font.gilroy_bold, color = R.color.colorPrimary, image = R.drawable.arg_cold_big_icon)
    }
}
