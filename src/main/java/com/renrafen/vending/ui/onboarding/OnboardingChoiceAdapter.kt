/*
 * Generic list adapter for onboarding choices. The caller supplies a label function and a pick
 * callback, then pushes items through submitItems. submitItems replaces the whole list and redraws
 * every row.
 */
package com.renrafen.vending.ui.onboarding

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.databinding.ItemOnboardingChoiceBinding

/** The choices of an onboarding step (sale points found, a sale point's wallets), one row each: a tap picks the row's item. */
class OnboardingChoiceAdapter<T>(private val label: (T) -> String?, private val onPick: (T) -> Unit) :
    RecyclerView.Adapter<OnboardingChoiceAdapter.ViewHolder>() {

    /**
     * The list starts empty, so no rows show until submitItems is called.
     */
    private var items: List<T> = emptyList()

    class ViewHolder(val binding: ItemOnboardingChoiceBinding) : RecyclerView.ViewHolder(binding.root)

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemOnboardingChoiceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    /**
     * The click listener captures this row's item, so a tap reports the item bound at that time; a
     * null label leaves the row's text empty.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.root.text = label(item)
        holder.binding.root.setOnClickListener { onPick(item) }
    }
}
