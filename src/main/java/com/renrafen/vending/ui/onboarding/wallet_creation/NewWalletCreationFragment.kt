package com.renrafen.vending.ui.onboarding.wallet_creation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentNewWalletCreationBinding
import com.renrafen.vending.ui.fragment.BaseFragment

/** Onboarding step that starts the creation of the user's first wallet: on to the choice of how to find its sale point. */
class NewWalletCreationFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentNewWalletCreationBinding.inflate(inflater, container, false).apply {
            createWalletBtn.setOnClickListener { findNavController().navigate(R.id.connectionMethodSelectionFragment) }
        }.root
}
