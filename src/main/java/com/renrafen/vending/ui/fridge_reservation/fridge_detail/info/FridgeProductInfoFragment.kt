/*
 * Builds its whole screen as one padded TextView with no layout file. A product under
 * "fridgeProductModel" shows its name, a blank line and its ingredients. Otherwise each allergen
 * under "allergeneList" shows its description on its own line.
 */
package com.renrafen.vending.ui.fridge_reservation.fridge_detail.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.renrafen.vending.ui.fridge_reservation.model.AllergeneModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel

/** The allergens of a fridge's products, or a product's ingredients. */
class FridgeProductInfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = TextView(requireContext()).apply {
        val args = requireArguments()
        // The product takes priority; the allergen array is read only when there is no product.
        val product = BundleCompat.getParcelable(args, "fridgeProductModel", FridgeProductModel::class.java)
        // Missing ingredients leave only the name and the blank line.
        text = product?.let { "${it.name}\n\n${it.ingredients.orEmpty()}" }
            ?: BundleCompat.getParcelableArray(args, "allergeneList", AllergeneModel::class.java).orEmpty()
                .joinToString("\n") { (it as AllergeneModel).allergeneDes.orEmpty() }
        // setPadding takes pixels, so the gap varies with screen density.
        setPadding(48, 48, 48, 48)
        // This setter takes scaled pixels.
        textSize = 16f
    }
}
