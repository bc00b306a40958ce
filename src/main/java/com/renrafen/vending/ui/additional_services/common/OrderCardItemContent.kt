/*
 * Wraps an order's main layout in an elevated Material card whose tap passes that order to
 * navigate.
 */
package com.renrafen.vending.ui.additional_services.common

import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.renrafen.vending.model.dto.EcommerceOrder

/** An order's card; a tap opens the order. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun orderCardItemContent(listItem: EcommerceOrder, navigate: (EcommerceOrder) -> Unit) {
    // The click lambda captures listItem, so each card navigates with its own order.
    Card(onClick = { navigate(listItem) }, elevation = 4.dp) { CardItemMainLayout(listItem) }
}
