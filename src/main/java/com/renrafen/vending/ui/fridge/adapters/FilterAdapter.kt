/*
 * Binds each FilterModel to a ComposeView holder that renders a filter card, and reports clicks to
 * the supplied callback with the item and its current adapter position. DiffUtil treats items with
 * the same category code as the same row and redraws a row when any field differs.
 */
package com.renrafen.vending.ui.fridge.adapters

import android.graphics.Color
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.ui.common_composable.cards.CustomFilterCard
import com.renrafen.vending.ui.common_composable.cards.FilterCard
import com.renrafen.vending.ui.fridge.models.filter.FilterModel

/** Category filter chips: a filter card each, in the category's colour when it has one. */
class FilterAdapter(private val onClick: (FilterModel, Int) -> Unit) : ListAdapter<FilterModel, FilterAdapter.Holder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ComposeView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        // The label is the title, then the category code if there is no title, and an empty string
        // if both are null.
        val name = item.title ?: item.productCategoryCod ?: ""
        // The position is read at click time, so it follows later list changes; it is
        // RecyclerView.NO_POSITION (-1) if the holder has been removed.
        val click = { onClick(item, holder.bindingAdapterPosition) }
        holder.view.setContent {
            // colorHex must be in a form Color.parseColor accepts, such as #FF8800; any other text
            // throws when the card is composed.
            if (item.colorHex == null) FilterCard(name, item.isChecked, click)
            else CustomFilterCard(name, item.isChecked, click, Color.parseColor(item.colorHex))
        }
    }

    class Holder(val view: ComposeView) : RecyclerView.ViewHolder(view)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<FilterModel>() {
            override fun areItemsTheSame(a: FilterModel, b: FilterModel) = a.productCategoryCod == b.productCategoryCod
            override fun areContentsTheSame(a: FilterModel, b: FilterModel) = a == b
        }
    }
}
