/*
 * Shows a fixed list of machine modes, each row with an icon, a title and an optional description.
 * A tap hands that row's mode to onClick.
 */
package com.renrafen.vending.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.databinding.ItemVmModeBinding
import com.renrafen.vending.model.VmMode

/** The ways to pay or use a machine; a tap picks one. */
class VmModeAdapter(private val modes: List<VmMode>, private val onClick: (VmMode) -> Unit) : RecyclerView.Adapter<VmModeAdapter.Holder>() {
    class Holder(val binding: ItemVmModeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVmModeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = modes.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val mode = modes[position]
        holder.binding.modeImg.setImageResource(mode.icon)
        holder.binding.modeTitleTxt.text = mode.title
        holder.binding.modeDescriptionTxt.text = mode.description
        // The description view is hidden when its text is null or empty and shown otherwise.
        // Setting it on every bind also resets rows recycled from a mode that had a description.
        holder.binding.modeDescriptionTxt.isVisible = !mode.description.isNullOrEmpty()
        holder.binding.root.setOnClickListener { onClick(mode) }
    }
}
