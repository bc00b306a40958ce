/*
 * Shows a receipt passed under the "model" argument as plain text rows, and closes the activity on
 * request.
 */
package com.renrafen.vending.ui.connection.transaction_completed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrafen.vending.databinding.FragmentTransactionCompletedBinding
import com.renrafen.vending.model.ReceiptItem
import com.renrafen.vending.model.ReceiptModel

/** The receipt of a finished vend session: a row per purchase and refund. */
class TransactionCompletedFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTransactionCompletedBinding.inflate(inflater, container, false)
        @Suppress("DEPRECATION")
        val model = requireArguments().getSerializable("model") as ReceiptModel
        // Only Local items become rows, each made of the resource name, three spaces and the
        // price. For example, a name of Water and a price of 1.50 give "Water   1.50".
        binding.rowsTxt.text = model.items.filterIsInstance<ReceiptItem.Local>().joinToString("\n") { "${getString(it.nameRes)}   ${it.price}" }
        binding.closeBtn.setOnClickListener { requireActivity().finish() }
        return binding.root
    }
}
