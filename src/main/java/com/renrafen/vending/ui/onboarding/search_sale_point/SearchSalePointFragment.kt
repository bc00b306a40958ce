/*
 * Lets the user search sale points by name and pick one, then follows the view model's answer.
 * Search text goes to searchSalePoints, results come back through salePoints into the choice list,
 * and a tapped row goes to pickSalePoint. The view model then sends walletReady or walletChoice.
 * walletReady opens the next step with one wallet's brand, id and BLE name; walletChoice passes
 * its content to the multi-wallet screen. The scan button switches to the QR route instead.
 */
package com.renrafen.vending.ui.onboarding.search_sale_point

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.databinding.FragmentSearchSalePointBinding
import com.renrafen.vending.ui.onboarding.OnboardingChoiceAdapter
import com.renrafen.vending.ui.onboarding.connection_method_selection.ConnectionMethodSelectionViewModel
import com.renrafen.vending.util.network.models.SalePointsResponse.SalePoint
import dagger.hilt.android.AndroidEntryPoint

/** Onboarding step where the user searches the sale point whose wallet to create, by its name. */
@AndroidEntryPoint
class SearchSalePointFragment : Hilt_SearchSalePointFragment() {
    companion object {
        /** Preference key of the BLE name of the machine the wallet is created from. */
        const val BLE_NAME_FOR_PP = "BLE_NAME_FOR_PP"
    }

    private val viewModel: ConnectionMethodSelectionViewModel by viewModels()
    /**
     * As a field, the adapter is built once per fragment and attached again to each new view in
     * onViewCreated.
     */
    private val adapter = OnboardingChoiceAdapter<SalePoint>({ it.salePointName }) { viewModel.pickSalePoint(it) }
    private var _binding: FragmentSearchSalePointBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, because the backing
     * field is null then.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchSalePointBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no view after the view is destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.resultsRv.adapter = adapter
        binding.searchBtn.setOnClickListener {
            // Blank input is ignored: the text is trimmed and only a non-empty query is searched.
            // Example: "  cafe " searches "cafe", and "   " searches nothing.
            binding.searchEdt.text.toString().trim().takeIf { it.isNotEmpty() }?.let { viewModel.searchSalePoints(it) }
        }
        binding.scanQrBtn.setOnClickListener { findNavController().navigate(SearchSalePointFragmentDirections.goToQrFromSearchSalePoint()) }
        observeViewModel(viewModel)
        viewModel.salePoints.observe(viewLifecycleOwner) { adapter.submitItems(it) }
        viewModel.walletReady.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let {
                findNavController().navigate(SearchSalePointFragmentDirections.goToSalePointPp(walletBrand = it.walletBrand, walletId = it.walletId, bleName = it.bleName))
            }
        }
        viewModel.walletChoice.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let { findNavController().navigate(SearchSalePointFragmentDirections.goFromSalePointToMultiWallet(it)) }
        }
    }
}
