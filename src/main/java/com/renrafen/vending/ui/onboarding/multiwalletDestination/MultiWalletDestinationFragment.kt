package com.renrafen.vending.ui.onboarding.multiwalletDestination

import androidx.fragment.app.Fragment

/** Onboarding step where the user picks one of the wallets a sale point offers. */
class MultiWalletDestinationFragment : Fragment()
