/*
 * Shows a fridge's product catalogue for reservation, with category filter chips, an animated
 * checkout footer and navigation to the cart, ingredient and allergen screens. The view model
 * pushes data through LiveData observed in observeViewModel, and user actions (adding a product,
 * tapping a filter, cancelling the cart) go back to view model calls, mostly inside lifecycleScope
 * coroutines. initialize runs on every onResume and whenever the view model asks, reloading
 * products for the fridge serial number from the navigation args. Before leaving for another
 * screen the RecyclerView layout manager state is saved in mBundleRecyclerViewState, so an
 * unchanged product list can come back at the same scroll position.
 */
package com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FridgeReservationProductListFragmentBinding
import com.renrafen.vending.ui.fridge.adapters.FilterAdapter
import com.renrafen.vending.ui.fridge.models.filter.FilterModel
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationActivity
import com.renrafen.vending.ui.fridge_reservation.adapter.FridgeProductAdapter
import com.renrafen.vending.ui.fridge_reservation.model.AllergeneModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.toFormattedAmount
import dagger.hilt.android.AndroidEntryPoint
import java.math.BigDecimal
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

@AndroidEntryPoint
class FridgeReservationProductListFragment : Hilt_FridgeReservationProductListFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FridgeReservationProductListFragmentBinding? = null

    private val binding get() = _binding!!

    private val args: FridgeReservationProductListFragmentArgs by navArgs()

    private val viewModel: FridgeReservationProductListViewModel by viewModels()

    /**
     * Lazy, so one adapter lives as long as the fragment and outlasts view recreation;
     * setUpRecycle attaches it to each new RecyclerView.
     */
    private val productAdapter by lazy {
        FridgeProductAdapter(
            ::onAddProduct,
            ::onIngredientListClick
        )
    }

    private var allergenesList: List<AllergeneModel> = emptyList()

    /**
     * Copy of the latest emitted products; backHome reads it to decide whether the activity should
     * finish.
     */
    private var list = mutableListOf<FridgeProductModel>()
    /**
     * Holds the last emitted list object itself, compared with the next emission to decide whether
     * saved scroll state can be reused.
     */
    private var localList = arrayListOf<FridgeProductModel>()
    /**
     * Filled each time the user leaves for the allergen, cart or ingredient screen, and never
     * cleared here, so any later equal emission restores it.
     */
    var mBundleRecyclerViewState: Bundle? = null

    private val filterAdapter: FilterAdapter by lazy { FilterAdapter(::filterClick) }

    private var cartHasProduct = false
    /**
     * Category codes the user has selected, or just "ALL"; filterClick keeps it in sync with the
     * chips and sends it to the view model.
     */
    var filterClickedList = mutableListOf<String>()
    var filterItem: List<FilterModel> = mutableListOf()

    private var mLastClickTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FridgeReservationProductListFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()

        observeViewModel()
    }

    /**
     * Running here rather than in onViewCreated reloads products each time the user returns from
     * cart, ingredients or allergens.
     */
    override fun onResume() {
        super.onResume()

        initialize()
    }

    private fun observeViewModel() {
        super.observeViewModel(viewModel)

        viewModel.setLayoutInfo.observe(viewLifecycleOwner) {
            binding.fridgeName.text = it.first
            binding.fridgeLongName.text = it.second
        }

        viewModel.products.observe(viewLifecycleOwner) {
            // The event hands its content out only once, so a re-delivered value on view
            // recreation yields null and is skipped.
            val list = it.contentIfNotHandledOrReturnNull
            list?.let {
                // Example: the user opens the allergen list and returns; onResume reloads, and if
                // the new list equals localList and a bundle was saved, the old scroll position is
                // restored.
                if (localList.isNotEmpty() && localList == list as ArrayList) {
                    val recyclerStateBundle = mBundleRecyclerViewState
                    if (recyclerStateBundle != null) {
                        productAdapter.submitItems(it)

                        // Reattaching the adapter to the new RecyclerView first gives the layout
                        // manager items before the saved state is applied.
                        setUpRecycle(productAdapter)
                        // restoring recycler view state
                        val listState =
                            recyclerStateBundle.getParcelable<Parcelable>(KEY_RECYCLER_STATE)
                        binding.productList.layoutManager?.onRestoreInstanceState(listState)

                    } else {
                        this.list = it.toMutableList()
                        productAdapter.submitItems(it)
                        setUpRecycle(productAdapter)
                        // Here list is the emitted list from the lambda, not the field, so
                        // localList keeps the emitted object while this.list holds a copy.
                        localList = list
                    }
                } else {
                    this.list = it.toMutableList()
                    productAdapter.submitItems(it)
                    setUpRecycle(productAdapter)
                    localList = list as ArrayList
                }
            }
        }

        viewModel.allergeneFullList.observe(viewLifecycleOwner) {
            allergenesList = it
        }

        viewModel.backNavigation.observe(viewLifecycleOwner) {
            findNavController().popBackStack()
        }

        viewModel.startInitializeFlow.observe(viewLifecycleOwner) {
            initialize()
        }

        viewModel.cartBottomSheet.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandledOrReturnNull?.let { total ->
                binding.checkoutPrice.text = BigDecimal(total.toString()).toFormattedAmount()
                // The total arrives as a Double and goes through its string form into BigDecimal
                // for formatting; exactly 0.0 hides footer and helper, any other value fades the
                // footer in from alpha 0 over 300 ms.
                if (total == 0.0) {
                    binding.footerCatalogItem.visibility = View.GONE
                    binding.helper.visibility = View.GONE
                } else {
                    binding.helper.visibility = View.VISIBLE
                    with(binding.footerCatalogItem) {
                        alpha = 0f
                        visibility = View.VISIBLE

                        animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(null)
                    }
                }
            }
        }

        viewModel.backHome.observe(viewLifecycleOwner) {
            // The activity finishes only when the last emitted product list was empty; otherwise
            // the event is ignored.
            if (list.isEmpty())
                requireActivity().finish()
        }

        /**
         * Filter items for the product categories
         */
        viewModel.filters.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandledOrReturnNull?.let {
                filterItem = it
                // The chips are mutated in place elsewhere, so the list reference may not change;
                // the explicit notify forces a full redraw.
                filterAdapter.submitList(filterItem)
                filterAdapter.notifyDataSetChanged()
            }
        }

        /**
         * bind the empty view if there are no products available
         */
        viewModel.emptyVisible.observe(viewLifecycleOwner) { isVisible ->
            if (isVisible) {
                binding.productList.visibility = View.GONE
                binding.emptyTxt.visibility = View.VISIBLE
            } else {
                binding.productList.visibility = View.VISIBLE
                binding.emptyTxt.visibility = View.GONE
            }
        }
    }

    /**
     * Notifies before setting the adapter so a reused adapter redraws with its newly submitted
     * items.
     */
    private fun setUpRecycle(adapter: FridgeProductAdapter) {
        with(adapter) {
            notifyDataSetChanged()
            binding.productList.adapter = this@with
        }
    }

    private fun initialize() {
        lifecycleScope.launch {
            // Without a serial number nothing is loaded.
            args.fridgeSerialNumber?.let {
                viewModel.initialize(it)
            }
        }
    }

    // navigate back button set listener
    override fun onAttach(context: Context) {
        // Registering with the fragment as lifecycle owner keeps the callback active only while
        // the fragment is started and removes it when it is destroyed; it matches the toolbar's
        // back action.
        super.onAttach(context)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as FridgeReservationActivity).setAddFridgePressed(true)
                findNavController().popBackStack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun setupListeners() {
        binding.toolbar.setNavigationOnClickListener {
            (requireActivity() as FridgeReservationActivity).setAddFridgePressed(true)
            findNavController().popBackStack()
        }

        binding.infoImg.setOnClickListener {
            // Scroll state is saved before leaving so the products observer can restore it on
            // return.
            mBundleRecyclerViewState = Bundle()
            val listState =
                binding.productList.layoutManager?.onSaveInstanceState()
            mBundleRecyclerViewState?.putParcelable(
                KEY_RECYCLER_STATE,
                listState
            )

            findNavController().navigate(
                FridgeReservationProductListFragmentDirections.goToAllergeneLit(
                    allergenesList.toTypedArray()
                )
            )
        }

        binding.btnContainer.setOnClickListener {
            onGoToCart()
        }

        binding.modifyPV.setOnClickListener {
            // Only the confirm button cancels the cart and sets the activity flag; the close
            // button has no action.
            AlertDialogManager.showNewAlertDialog(
                requireActivity(),
                Alert.Animated(
                    R.string.cancel_cart_title,
                    R.string.cancel_cart_body,
                    R.raw.alert_dark,
                    R.string.cancel_cart_change_btn,
                    {
                        lifecycleScope.launch {
                            viewModel.cancelCart()
                        }
                        (requireActivity() as FridgeReservationActivity).setAddFridgePressed(true)
                    },
                    R.string.generic_close,
                    null
                )
            )
        }

        binding.filterList.adapter = filterAdapter
    }

    internal fun onAddProduct(fridgeProductModel: FridgeProductModel) {
        // The cart update runs asynchronously, while the footer below is shown at once without
        // waiting for the new total.
        lifecycleScope.launch {
            args.fridgeSerialNumber?.let {
                viewModel.updateFridgeCart(
                    requireActivity(),
                    it,
                    fridgeProductModel
                )
            }
        }

        // Only a hidden footer is animated, so repeated adds do not restart the fade; a later zero
        // total from cartBottomSheet can hide it again.
        if (binding.footerCatalogItem.visibility != View.VISIBLE) {
            binding.helper.visibility = View.VISIBLE
            with(binding.footerCatalogItem) {
                alpha = 0f
                visibility = View.VISIBLE
                animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(null)
            }
        }
    }

    private fun onGoToCart() {

        with(binding.footerCatalogItem) {
            alpha = 1f
            visibility = View.VISIBLE
            // The footer fades out and is set GONE when the animation ends. Navigation to the cart
            // starts right away and does not wait for the fade, so the view may be gone by then.
            animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    @SuppressLint("MissingSuperCall")
                    override fun onAnimationEnd(animation: Animator) {
                        // Reads _binding rather than binding so a destroyed view ends the listener
                        // quietly instead of throwing.
                        val binding = _binding ?: return
                        binding.footerCatalogItem.visibility = View.GONE
                        binding.helper.visibility = View.GONE
                    }
                })
        }

        // Saving state and navigating happen only with a serial number; the footer fade above
        // starts either way.
        args.fridgeSerialNumber?.let {
            mBundleRecyclerViewState = Bundle()
            val listState =
                binding.productList.layoutManager?.onSaveInstanceState()
            mBundleRecyclerViewState?.putParcelable(
                KEY_RECYCLER_STATE,
                listState
            )

            findNavController().navigate(
                FridgeReservationProductListFragmentDirections.goToCart(
                    it
                )
            )
        }
    }

    internal fun onIngredientListClick(fridgeProductModel: FridgeProductModel) {
        mBundleRecyclerViewState = Bundle()
        val listState =
            binding.productList.layoutManager?.onSaveInstanceState()
        mBundleRecyclerViewState?.putParcelable(
            KEY_RECYCLER_STATE,
            listState
        )

        findNavController().navigate(
            FridgeReservationProductListFragmentDirections.goToIngredient(
                fridgeProductModel
            )
        )
    }

    /**
     * Keeps "ALL" exclusive of the categories. Example: with ["ALL"], tapping DRINK removes "ALL",
     * adds DRINK, sends ["DRINK"] and checks it; tapping DRINK again empties the list, so "ALL" is
     * rechecked, the list becomes ["ALL"], that is sent, and the final toggle unchecks DRINK.
     */
    internal fun filterClick(item: FilterModel, position: Int) {
        if (item.productCategoryCod == "ALL") {
            filterItem.forEach {
                if (it.productCategoryCod != "ALL") {
                    it.isChecked = false
                }
            }
            // Set false here because the toggle at the end flips it, so "ALL" always ends checked.
            filterItem[position].isChecked = false
            // The view model is told only when there was a selection to clear.
            if (filterClickedList.isNotEmpty()) {
                filterClickedList.clear()
                viewModel.handleFilterClick(filterClickedList.toImmutableList(), item.productCategoryCod!!)
            }
        } else {
            // Position 0 is treated as the "ALL" chip.
            filterItem[0].isChecked = false
            if (filterClickedList.isNotEmpty()) {
                filterClickedList.removeIf { it == "ALL" }
            }

            // A chip with no category code sends nothing, though its checked state is still
            // toggled below.
            item.productCategoryCod?.let { categoryCod ->
                if (filterClickedList.isNotEmpty() && !filterClickedList.contains(categoryCod)) {
                    item.productCategoryCod?.let { filterClickedList.add(categoryCod) }
                } else if (filterClickedList.isNotEmpty() && filterClickedList.contains(categoryCod)) {
                    item.productCategoryCod?.let { filterClickedList.remove(categoryCod) }
                } else {
                    item.productCategoryCod?.let { filterClickedList.add(categoryCod) }
                }

                if (filterClickedList.isEmpty()) {
                    filterItem[0].isChecked = true
                    filterItem.forEach {
                        if (it.productCategoryCod != "ALL" && it.productCategoryCod != item.productCategoryCod) {
                            it.isChecked = false
                        }
                    }
                    filterClickedList.clear()
                    filterClickedList.add("ALL")
                    filterAdapter.submitList(filterItem)
                }

                viewModel.handleFilterClick(filterClickedList.toImmutableList(), item.productCategoryCod!!)
            }
        }

        // Applies on every path, after the branches above have set the other chips.
        filterItem[position].isChecked = !filterItem[position].isChecked
        filterAdapter.submitList(filterItem)
        filterAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Bundle key under which the layout manager state is stored and read back.
         */
        const val KEY_RECYCLER_STATE = "KEY_RECYCLER_STATE"
    }
}
