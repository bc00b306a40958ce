package com.renrafen.vending.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renrafen.vending.SmartVendingApplication

/** Written by hand in place of Hilt's generated base class: view models come from the application's factory. */
abstract class Hilt_SelectReportFragment : Fragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (requireActivity().application as SmartVendingApplication).viewModelFactory
}
