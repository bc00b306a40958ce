/*
 * Shows report cards through ListAdapter. A submitted list is diffed against the current one with
 * Diff, and only the rows that changed are rebound. Each bound row sets its two string resources
 * and passes the tapped item to the onClick given at construction.
 */
package com.renrafen.vending.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.databinding.ItemSelectReportBinding
import com.renrafen.vending.model.SelectReportItem

/** The report cards: title and subtitle; a tap gives the card to onClick. */
class SelectReportAdapter(private val onClick: (SelectReportItem) -> Unit) :
    ListAdapter<SelectReportItem, SelectReportAdapter.Holder>(Diff) {

    class Holder(val binding: ItemSelectReportBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSelectReportBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.binding.reportTitle.setText(item.titleRes)
        holder.binding.reportSubtitle.setText(item.subTitleRes)
        holder.binding.root.setOnClickListener { onClick(item) }
    }

    private object Diff : DiffUtil.ItemCallback<SelectReportItem>() {
        /**
         * Cards count as the same item when their title resource matches. The full equality check
         * below then decides whether a matched card must be rebound.
         */
        override fun areItemsTheSame(oldItem: SelectReportItem, newItem: SelectReportItem) = oldItem.titleRes == newItem.titleRes
        override fun areContentsTheSame(oldItem: SelectReportItem, newItem: SelectReportItem) = oldItem == newItem
    }
}
