/*
 * Lists the wallets passed in the walletData argument as choices and opens the next step once the
 * view model reports one ready. Each row is labelled with the wallet's brand, or its id when the
 * brand is null. A tap hands the wallet to openWallet, and the walletReady event that comes back
 * supplies the brand, id and BLE name for the navigation arguments.
 */
package com.renrafen.vending.ui.onboarding.multiwalletDestination

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.databinding.FragmentMultiWalletDestinationBinding
import com.renrafen.vending.ui.onboarding.OnboardingChoiceAdapter
import com.renrafen.vending.ui.onboarding.connection_method_selection.ConnectionMethodSelectionViewModel
import com.renrafen.vending.ui.onboarding.multiwalletDestination.model.WalletData
import dagger.hilt.android.AndroidEntryPoint

/** Onboarding step where the user picks one of the wallets a sale point offers (argument walletData). */
@AndroidEntryPoint
class MultiWalletDestinationFragment : Hilt_MultiWalletDestinationFragment() {

    private val viewModel: ConnectionMethodSelectionViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing array becomes an empty list, so the screen shows no rows instead of failing.
        // Each element is cast back to WalletData because getParcelableArray returns Parcelable
        // elements.
        val wallets = BundleCompat.getParcelableArray(requireArguments(), "walletData", WalletData::class.java).orEmpty().map { it as WalletData }
        return FragmentMultiWalletDestinationBinding.inflate(inflater, container, false).apply {
            walletsRv.adapter = OnboardingChoiceAdapter<WalletData>({ it.walletBrand ?: it.walletId }) { viewModel.openWallet(it) }.apply { submitItems(wallets) }
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel(viewModel)
        // Navigation happens only when getContentIfNotHandledOrReturnNull gives a wallet. A null
        // leaves the screen where it is.
        viewModel.walletReady.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let {
                findNavController().navigate(MultiWalletDestinationFragmentDirections.goFromMultiWalletToPP(walletBrand = it.walletBrand, walletId = it.walletId, bleName = it.bleName))
            }
        }
    }
}
