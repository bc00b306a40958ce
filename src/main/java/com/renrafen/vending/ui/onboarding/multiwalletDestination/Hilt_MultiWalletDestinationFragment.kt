package com.renrafen.vending.ui.onboarding.multiwalletDestination

import androidx.lifecycle.ViewModelProvider
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.ui.fragment.BaseFragment

/** Written by hand in place of Hilt's generated base class: view models come from the application's factory. */
abstract class Hilt_MultiWalletDestinationFragment : BaseFragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (requireActivity().application as SmartVendingApplication).viewModelFactory
}
