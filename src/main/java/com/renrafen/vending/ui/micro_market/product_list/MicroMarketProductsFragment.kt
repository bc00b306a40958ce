/*
 * Shows a product list for either a micro-market or a connected fridge, depending on which extra
 * the host intent carries. onViewCreated wires the toolbar and search field to the view model. It
 * then observes the view model's LiveData to rebuild the adapter, show the no-connection dialog or
 * finish the activity, and finally starts loading. Each row's "+" launches the matching add call
 * in lifecycleScope.
 */
package com.renrafen.vending.ui.micro_market.product_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.databinding.FragmentMicroMarketProductsBinding
import com.renrafen.vending.databinding.ItemFridgeProductBinding
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.ui.fragment.BaseFragment
import com.renrafen.vending.ui.micro_market.MicroMarketActivity
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.toFormattedAmount
import kotlinx.coroutines.launch

/**
 * The products of a connected fridge (the host's VM extra) or of a micro-market (its SERVICE_DATA
 * extra), searchable by name; "+" puts the product in the cart there.
 */
class MicroMarketProductsFragment : BaseFragment() {

    /**
     * The view model comes from the application's shared factory rather than the fragment's
     * default one.
     */
    private val viewModel: MicroMarketProductsViewModel by viewModels { (requireActivity().application as SmartVendingApplication).viewModelFactory }
    private lateinit var binding: FragmentMicroMarketProductsBinding
    /**
     * Both extras are read from the intent on every access, not cached; an absent extra gives
     * null.
     */
    private val vm get() = requireActivity().intent.getSerializableExtra(MicroMarketActivity.VM) as VendingMachine?
    private val serviceData get() = requireActivity().intent.getSerializableExtra(MicroMarketActivity.SERVICE_DATA) as ServiceDataModel?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMicroMarketProductsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel(viewModel)
        binding.toolbar.setNavigationOnClickListener { viewModel.closeClick() }
        // The micro-market name is preferred, then the machine's bleName; if both are null, no
        // title is shown.
        binding.toolbar.title = serviceData?.microMarketName ?: vm?.bleName
        // Each edit sends the whole text; trySend never suspends, so a full or closed channel just
        // drops that value.
        binding.searchEdt.doAfterTextChanged { viewModel.searchChannel.trySend(it.toString()) }
        val owner = viewLifecycleOwner
        with(viewModel) {
            // Each new list replaces the whole adapter rather than updating rows in place.
            productItems.observe(owner) { list ->
                binding.productList.adapter = ProductAdapter(list.map { Triple(it.name, it.price) { lifecycleScope.launch { productAddClick(it) } } })
            }
            mkProductItems.observe(owner) { list ->
                binding.productList.adapter = ProductAdapter(list.map {
                    // A missing description shows as empty text and a missing price as 0.0.
                    // serviceData is read again from the intent at tap time and must be present
                    // then.
                    Triple(it.microMarketProdDes.orEmpty(), it.microMarketProdPrice ?: 0.0) { lifecycleScope.launch { productMKAddClick(serviceData!!, it) } }
                })
            }
            emptyVisible.observe(owner) { binding.emptyTxt.visibility = if (it) View.VISIBLE else View.GONE }
            // Only content not yet handled clears the field; an already handled event gives null
            // and is skipped.
            clearSearch.observe(owner) { it.contentIfNotHandledOrReturnNull?.let { binding.searchEdt.text?.clear() } }
            // The pair's first lambda goes to the close button and the second to the retry button.
            noConnection.observe(owner) { (close, retry) ->
                AlertDialogManager.showNewAlertDialog(requireActivity(), Alert.Fullscreen(R.string.generic_something_went_wrong_error,
                    R.string.generic_error_retry_no_connection, R.string.retry, retry, R.string.generic_close, close))
            }
            // Back and back-home both just finish the activity.
            backNavigation.observe(owner) { it.contentIfNotHandledOrReturnNull?.let { requireActivity().finish() } }
            backHomeNavigation.observe(owner) { it.contentIfNotHandledOrReturnNull?.let { requireActivity().finish() } }
        }
        lifecycleScope.launch {
            // The micro-market path is tried first. The fridge path, which also receives the
            // activity, runs only when initMK is not reached or yields null.
            serviceData?.let { viewModel.initMK(it, 0) } ?: vm?.let { viewModel.init(requireActivity(), it, 0) }
        }
    }

    /** Rows of name, price and a "+" that adds the product. */
    private class ProductAdapter(private val rows: List<Triple<String, Double, () -> Unit>>) : RecyclerView.Adapter<ProductAdapter.Holder>() {
        class Holder(val binding: ItemFridgeProductBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemFridgeProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = rows.size

        /**
         * The remove button is always hidden, and the price is turned into a BigDecimal before
         * being formatted as an amount.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
            val (name, price, add) = rows[position]
            productName.text = name
            productPrice.text = price.toBigDecimal().toFormattedAmount()
            removeProduct.visibility = View.GONE
            addProduct.setOnClickListener { add() }
        }
    }
}
