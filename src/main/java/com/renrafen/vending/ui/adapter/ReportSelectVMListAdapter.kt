/*
 * Binds a fixed list of machine rows into a RecyclerView. Each row's layout is inflated with the
 * activity's inflater and filled with the row's image, its name, and a line joining type and info.
 * The adapter holds no click logic of its own; it attaches whatever listener each row carries.
 */
package com.renrafen.vending.ui.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.databinding.ItemReportSelectVmBinding
import com.renrafen.vending.model.singlerow.SingleRowSearchVMDevice

/** The machine rows of a machine choice: picture, name, kind and number; a tap runs the row's listener. */
class ReportSelectVMListAdapter(private val activity: Activity, private val devices: List<SingleRowSearchVMDevice>) :
    RecyclerView.Adapter<ReportSelectVMListAdapter.Holder>() {

    class Holder(val binding: ItemReportSelectVmBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemReportSelectVmBinding.inflate(activity.layoutInflater, parent, false))

    override fun getItemCount() = devices.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        holder.binding.vmImage.setImageResource(device.deviceImage)
        holder.binding.vmName.text = device.deviceName
        // Type and info are joined with one space. If either is null, Kotlin's string template
        // writes the word null.
        holder.binding.vmInfo.text = "${device.deviceType} ${device.deviceInfo}"
        holder.binding.root.setOnClickListener(device.onClickListener)
    }
}
