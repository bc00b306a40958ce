/*
 * Shows the steps of a usage guide in list order, each row an icon and its text. The rows have no
 * click handling.
 */
package com.renrafen.vending.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.databinding.ItemWayToUseBinding
import com.renrafen.vending.model.VmWayToUse

/** The steps of how to use a machine in the chosen mode. */
class WayToUseAdapter(private val steps: List<VmWayToUse>) : RecyclerView.Adapter<WayToUseAdapter.Holder>() {
    class Holder(val binding: ItemWayToUseBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemWayToUseBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = steps.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Both views are set on every bind, so a recycled row never keeps the previous step's icon
        // or text.
        holder.binding.stepImg.setImageResource(steps[position].icon)
        holder.binding.stepTxt.text = steps[position].text
    }
}
