/*
 * Shows retry and close actions for a missing network. Retry checks NetworkConnectionMonitor and
 * pops back to the previous destination only when connected. Close finishes the hosting activity.
 */
package com.renrafen.vending.ui.connection.permissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.databinding.FragmentConnectionPermissionsBinding
import com.renrafen.vending.util.NetworkConnectionMonitor

/** Asks for the internet connection the machines need; back to the list once it is there. */
class PermissionsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentConnectionPermissionsBinding.inflate(inflater, container, false)
        // A tap while still offline does nothing, so the screen stays until a check succeeds.
        binding.retryBtn.setOnClickListener { if (NetworkConnectionMonitor.Network.isConnected()) findNavController().popBackStack() }
        // Finishing the activity leaves the whole connection flow, not only this screen.
        binding.closeBtn.setOnClickListener { requireActivity().finish() }
        return binding.root
    }
}
