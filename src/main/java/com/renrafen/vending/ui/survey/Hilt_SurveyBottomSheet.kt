package com.renrafen.vending.ui.survey

import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renrafen.vending.SmartVendingApplication

/** Written by hand in place of Hilt's generated base class: view models come from the application's factory. */
abstract class Hilt_SurveyBottomSheet : BottomSheetDialogFragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (requireActivity().application as SmartVendingApplication).viewModelFactory
}
