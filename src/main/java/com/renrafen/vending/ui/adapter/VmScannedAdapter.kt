/*
 * Lists scanned machines through ListAdapter, keyed by BLE address. Each row shows a type title
 * from ConnectionViewModel.vmTitle and the machine's BLE name. New data arrives through submitList
 * or updateItem, and DiffUtil rebinds only the rows whose machine changed.
 */
package com.renrafen.vending.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.databinding.ItemVmScannedBinding
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.ui.vm_qr_connection.connection.ConnectionViewModel

/** The machines found around the phone; a tap picks one. */
class VmScannedAdapter(private val onClick: (VendingMachine) -> Unit) :
    ListAdapter<VendingMachine, VmScannedAdapter.Holder>(object : DiffUtil.ItemCallback<VendingMachine>() {
        /**
         * The BLE address is the identity, so a rescanned machine with new data is updated in
         * place rather than added again.
         */
        override fun areItemsTheSame(old: VendingMachine, new: VendingMachine) = old.bleAddress == new.bleAddress
        override fun areContentsTheSame(old: VendingMachine, new: VendingMachine) = old == new
    }) {
    class Holder(val binding: ItemVmScannedBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVmScannedBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val vm = getItem(position)
        holder.binding.vmTypeTxt.setText(ConnectionViewModel.vmTitle(vm.vmType))
        holder.binding.vmNameTxt.text = vm.bleName
        holder.binding.root.setOnClickListener { onClick(vm) }
    }

    /** Shows the new data of a machine already listed. */
    fun updateItem(vm: VendingMachine) {
        // Maps to a new list because ListAdapter diffs list instances. A machine not yet listed is
        // not added, and every entry with that address is replaced.
        submitList(currentList.map { if (it.bleAddress == vm.bleAddress) vm else it })
    }
}
