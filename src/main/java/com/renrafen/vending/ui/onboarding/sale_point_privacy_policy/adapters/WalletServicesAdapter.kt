/*
 * Shows wallet services as text rows in a RecyclerView. submitItems swaps the whole list and
 * redraws every row. A bound row shows the close-account string when its item is flagged
 * isCloseAccount, and the service's own name otherwise.
 */
package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.adapters

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ItemWalletServiceBinding
import com.renrafen.vending.model.dto.WalletServices

/** The services of the wallet being created, one row each, and the close-account row. */
class WalletServicesAdapter(private val activity: Activity) : RecyclerView.Adapter<WalletServicesAdapter.ViewHolder>() {

    private var items: List<WalletServices> = emptyList()

    class ViewHolder(val binding: ItemWalletServiceBinding) : RecyclerView.ViewHolder(binding.root)

    @Suppress("NotifyDataSetChanged")
    fun submitItems(items: List<WalletServices>) {
        // The caller's list is kept by reference and redrawn in full, with no item diffing.
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemWalletServiceBinding.inflate(activity.layoutInflater, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.root.text =
            if (item.isCloseAccount) activity.getString(R.string.wallet_service_close_account) else item.walletServiceName
    }
}
