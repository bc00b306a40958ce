/*
 * Lists rows as plain padded TextViews built in code, with no layout file. Each row shows its name
 * and reports taps to listener. Long presses are reported only when onLongPress is given.
 */
package com.renrafen.vending.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.model.singlerow.RowItem

/** The rows of a bottom-sheet list; a tap gives its row to the listener, a long press to onLongPress (if any). */
class SheetItemsListAdapter @JvmOverloads constructor(
    private val items: List<RowItem>,
    private val listener: OnRowClick,
    private val onLongPress: OnRowClick? = null
) : RecyclerView.Adapter<SheetItemsListAdapter.Holder>() {

    fun interface OnRowClick {
        fun onClick(item: RowItem)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * This padding is in pixels, not dp, so its size on screen changes with screen density.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { setPadding(40, 30, 40, 30) })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].getName()
        holder.text.setOnClickListener { listener.onClick(items[position]) }
        // Returning true marks the long press as consumed, so no plain click fires after it.
        if (onLongPress != null) holder.text.setOnLongClickListener { onLongPress.onClick(items[position]); true }
    }
}
