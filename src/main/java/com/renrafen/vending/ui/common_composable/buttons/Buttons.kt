/*
 * Full-width Material buttons for primary and secondary actions in the app's colours. Both pass
 * enabled to the Material button, which blocks clicks when it is false.
 */
package com.renrafen.vending.ui.common_composable.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.renrafen.vending.R

/** The main action: white text on the primary colour (grey when disabled). */
@Composable
fun PrimaryGradientButton(onClick: () -> Unit, enabled: Boolean, text: String) {
    // Only the background and content colours are set; the disabled colours are the Material
    // defaults.
    Button(onClick, Modifier.fillMaxWidth(), enabled,
        colors = ButtonDefaults.buttonColors(colorResource(R.color.colorPrimary), colorResource(R.color.white))) { Text(text) }
}

/** A secondary action: primary-coloured text and border. */
@Composable
fun OutlinedPrimaryButton(onClick: () -> Unit, enabled: Boolean, text: String) {
    // The border colour follows enabled and turns grey when the button is disabled.
    OutlinedButton(onClick, Modifier.fillMaxWidth(), enabled,
        border = BorderStroke(1.dp, colorResource(if (enabled) R.color.colorPrimary else R.color.solidGrey))) { Text(text) }
}
