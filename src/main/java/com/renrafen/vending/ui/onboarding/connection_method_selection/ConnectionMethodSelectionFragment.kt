/*
 * The two buttons navigate straight to the QR scan or sale-point search destinations. The view
 * model's events drive the rest: walletReady leads to the privacy step with the wallet's brand, id
 * and BLE name, and walletChoice opens the multi-wallet screen with the candidate wallets. NFC
 * foreground dispatch is on only while the fragment is resumed.
 */
package com.renrafen.vending.ui.onboarding.connection_method_selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.OnboardingNavDirections
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentConnectionMethodSelectionBinding
import com.renrafen.vending.manager.NfcManager
import dagger.hilt.android.AndroidEntryPoint

/**
 * Onboarding step where the user picks how to find the sale point: its QR code, a search, or its
 * office NFC card, which OnboardingActivity hands to the view model when tapped on this step.
 */
@AndroidEntryPoint
class ConnectionMethodSelectionFragment : Hilt_ConnectionMethodSelectionFragment() {

    val viewModel: ConnectionMethodSelectionViewModel by viewModels()
    /**
     * The manager is created lazily because requireActivity() fails before the fragment is
     * attached.
     */
    private val nfcManager by lazy { NfcManager(requireActivity()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentConnectionMethodSelectionBinding.inflate(inflater, container, false).apply {
            scanQrBtn.setOnClickListener { findNavController().navigate(R.id.scanQrForOnBoardingDestination) }
            searchBtn.setOnClickListener { findNavController().navigate(R.id.searchSalePointDestination) }
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel(viewModel)
        viewModel.walletReady.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let {
                findNavController().navigate(
                    OnboardingNavDirections.actionGlobalSalePointPrivacyPolicyDestination(walletBrand = it.walletBrand, walletId = it.walletId, bleName = it.bleName)
                )
            }
        }
        // The wallet array travels in the bundle under the key walletData; an event that was
        // already handled is skipped.
        viewModel.walletChoice.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let { findNavController().navigate(R.id.multiWalletDestination, bundleOf("walletData" to it)) }
        }
    }

    override fun onResume() {
        super.onResume()
        nfcManager.enableForegroundDispatch(requireActivity())
    }

    override fun onPause() {
        // Dispatch is turned off before super.onPause(), because Android requires foreground
        // dispatch to be disabled before the activity's onPause completes.
        nfcManager.disableForegroundDispatch(requireActivity())
        super.onPause()
    }
}
