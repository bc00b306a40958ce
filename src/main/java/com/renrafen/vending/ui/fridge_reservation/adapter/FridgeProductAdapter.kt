/*
 * Lists fridge products with name, formatted price and an "x" quantity. The add and remove buttons
 * change the row's model in place, redraw that row, then pass the model to the caller's callback,
 * so the callback sees the new quantity. A tap on the row passes the model to onIngredient.
 * submitItems swaps in a whole new list and redraws every row.
 */
package com.renrafen.vending.ui.fridge_reservation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.databinding.ItemFridgeProductBinding
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel
import com.renrafen.vending.util.toFormattedAmount

/**
 * Fridge products with their cart quantity: "+" adds one to the cart line, "-" (shown only with
 * onRemove) takes one off, a tap on the row shows the ingredients.
 */
class FridgeProductAdapter(
    private val onAdd: (FridgeProductModel) -> Unit,
    private val onIngredient: (FridgeProductModel) -> Unit,
    private val onRemove: ((FridgeProductModel) -> Unit)? = null
) : RecyclerView.Adapter<FridgeProductAdapter.Holder>() {

    /**
     * The models here are the caller's own objects, so the quantity changes made by the buttons
     * are visible to whoever holds them.
     */
    private var items: List<FridgeProductModel> = emptyList()

    fun submitItems(list: List<FridgeProductModel>) {
        // The list reference is kept, and notifyDataSetChanged rebinds every row, because no
        // diffing is done.
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemFridgeProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        val item = items[position]
        productName.text = item.name
        productPrice.text = item.price.toBigDecimal().toFormattedAmount()
        productQuantity.text = "x${item.quantity}"
        root.setOnClickListener { onIngredient(item) }
        // The count is raised before onAdd runs, so a line at 2 is reported as 3. The rebind also
        // re-evaluates whether the remove button is shown.
        addProduct.setOnClickListener { item.quantity++; notifyItemChanged(holder.bindingAdapterPosition); onAdd(item) }
        // Remove appears only when a remove callback was given and the count is above zero. A
        // click at 1 drops the count to 0, and the rebind then hides the button.
        removeProduct.visibility = if (onRemove != null && item.quantity > 0) View.VISIBLE else View.GONE
        removeProduct.setOnClickListener { item.quantity--; notifyItemChanged(holder.bindingAdapterPosition); onRemove?.invoke(item) }
    }

    class Holder(val binding: ItemFridgeProductBinding) : RecyclerView.ViewHolder(binding.root)
}
