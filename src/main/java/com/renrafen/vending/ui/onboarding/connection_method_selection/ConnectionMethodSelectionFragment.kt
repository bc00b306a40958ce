package com.renrafen.vending.ui.onboarding.connection_method_selection

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

/** Onboarding step where the user picks how to reach the sale point; OnboardingActivity hands it the NFC cards tapped meanwhile. */
class ConnectionMethodSelectionFragment : Fragment() {
    val viewModel: ConnectionMethodSelectionViewModel by viewModels()
}
