package com.renrafen.vending.ui.onboarding.wallet_creation

import androidx.fragment.app.Fragment

/** Onboarding step that starts the creation of the user's first wallet. */
class NewWalletCreationFragment : Fragment()
