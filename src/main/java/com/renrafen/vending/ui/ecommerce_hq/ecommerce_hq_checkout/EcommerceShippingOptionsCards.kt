/*
 * Draws a vertical radio list of shipping options and keeps one selection in remembered Compose
 * state. The selection starts at the first item. While it is non-null, it is passed to
 * onOptionSelected each time the function body runs and again from each row's click handler, so
 * the caller can receive the same option more than once. A row looks selected when its item equals
 * the stored selection under ==, and a tap stores the item before notifying the caller.
 */
package com.renrafen.vending.ui.ecommerce_hq.ecommerce_hq_checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrafen.vending.R
import com.renrafen.vending.model.dto.EcommerceShippingOptions

/**
 * Radio list of shipping options; reports the chosen option through onOptionSelected on first
 * composition and on every tap.
 */
@Composable
fun EcommerceShippingOptions(
    onOptionSelected: (EcommerceShippingOptions) -> Unit,
    items: List<EcommerceShippingOptions>
) {
    // The first option, if any, is read as the initial selection.
    // Without keys, remember keeps this selection across recompositions and does not reset it when
    // items changes.
    val (selectedOption, setSelectedOption) = remember { mutableStateOf(items.firstOrNull()) }
    // Keep the caller in sync with the option currently selected (the first one initially)
    selectedOption?.let(onOptionSelected)
    // selectableGroup marks this column as one group for accessibility, so the selectable rows
    // below are announced as a single set of radio choices.
    Column(
        Modifier.selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // With an empty list nothing is drawn, and the stored selection stays null, so no callback
        // fires.
        if (items.isNotEmpty()) {
            // Selection is matched with the type's equals, so if two items in the list are equal,
            // both rows show as selected.
            items.forEach { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = (item == selectedOption),
                            onClick = {
                                setSelectedOption(item)
                                onOptionSelected(item)
                            },
                            role = Role.RadioButton
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The inner Column and Row only stack the radio and its label; the tap target
                    // and selection semantics belong to the outer Row's selectable modifier.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {

                            // onClick is null so the button is not its own click target; a tap
                            // anywhere on the row goes through the Row's selectable handler, which
                            // updates state and notifies the caller.
                            RadioButton(
                                selected = (item == selectedOption),
                                onClick = null,
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = colorResource(id = R.color.colorPrimary),
                                    unselectedColor = colorResource(id = R.color.black)
                                ),
                                modifier = Modifier
                                    .size(20.dp)
                                    .padding(2.dp)
                            )

                            // Fixed 5dp gap between the 20dp radio and the label.
                            Spacer(modifier = Modifier.width(5.dp))

                            // Holds only the optional description, so an item without one renders
                            // as a bare radio.
                            Column(
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Both null and empty descriptions are skipped, which leaves no
                                // blank Text taking space in the row.
                                if(!item.shippingOptionDesc.isNullOrEmpty()) {
                                    // The !! holds because the check above has already ruled out
                                    // null.
                                    Text(
                                        text = item.shippingOptionDesc!!,
                                        color = colorResource(id = R.color.darkGray),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = FontFamily(Font(R.font.gilroy_regular))
                                    )
                                }
                            }

                        }
                    }
                }
                // Added after every row, the last one included, so the list ends with a trailing
                // 5dp gap.
                Spacer(modifier = Modifier.height(5.dp))
            }
        }
    }
}
