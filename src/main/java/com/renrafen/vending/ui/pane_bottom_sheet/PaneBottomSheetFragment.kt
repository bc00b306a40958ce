package com.renrafen.vending.ui.pane_bottom_sheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renrafen.vending.databinding.BottomSheetPaneBinding
import com.renrafen.vending.util.network.models.StartConnectionResponse.ProductWithoutTag
import com.renrafen.vending.util.toFormattedAmount
import java.math.BigDecimal

/**
 * The products of a machine that have no selection tag (e.g. bread): the user picks them from this
 * list, then the contextual vend icon starts the vend.
 */
class PaneBottomSheetFragment(
    private val ctx: Context? = null,
    private val products: List<ProductWithoutTag>? = null,
    private val title: String? = null,
    private val onContextualVendIconClick: (() -> Unit)? = null
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system recreates the sheet without its vend (after a rotation or a restored process): it closes.
        if (onContextualVendIconClick == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetPaneBinding.inflate(inflater, container, false)
        title?.let { binding.titleTxt.text = it }
        products.orEmpty().forEach { product ->
            binding.productsLayout.addView(TextView(ctx).apply {
                text = "${product.fridgeProdDes.orEmpty()}  ${product.fridgeProdPrice?.let { BigDecimal(it.toString()).toFormattedAmount() }.orEmpty()}"
                setPadding(0, 16, 0, 16)
            })
        }
        binding.vendBtn.setOnClickListener {
            onContextualVendIconClick?.invoke()
            dismiss()
        }
        return binding.root
    }
}
