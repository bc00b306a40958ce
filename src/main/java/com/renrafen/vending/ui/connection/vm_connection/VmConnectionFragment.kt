/*
 * Fills the shared connection layout from VmConnectionViewModel. It hides the parts that start
 * hidden, wires disconnect, back and close, then maps each LiveData to one view. Navigation and
 * error events are read through getContentIfNotHandledOrReturnNull, so each acts once even when
 * the view is re-created. The view model starts with the machine and mode from the navigation
 * arguments, and its initialize returns at once if it has already run.
 */
package com.renrafen.vending.ui.connection.vm_connection

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.renrafen.vending.R
import com.renrafen.vending.ui.adapter.WayToUseAdapter
import com.renrafen.vending.ui.vm_qr_connection.connection.ConnectionFragment
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import kotlinx.coroutines.launch

/** The connection to the machine chosen from the list, in the chosen mode, until the user disconnects. */
class VmConnectionFragment : ConnectionFragment() {
    private val viewModel: VmConnectionViewModel by viewModels()
    private val args: VmConnectionFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The alert, the unlock animation and the close icon start hidden until the view model
        // shows them.
        binding.alert.isVisible = false
        binding.unlocking.isVisible = false
        binding.closeImg.isVisible = false
        // INVISIBLE rather than GONE keeps the image's space in the layout.
        binding.mainAppImage.visibility = View.INVISIBLE
        binding.wayToUseRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.disconnectBtn.setOnClickListener { viewModel.disconnectClicked() }
        // The callback is tied to the view's lifecycle and always enabled, so while the view
        // exists every back press goes to the view model instead of popping the screen.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = viewModel.backPressed()
        })
        // Close finishes the activity, ending the whole connection flow.
        binding.closeImg.setOnClickListener { requireActivity().finish() }
        observeViewModel(viewModel)
        viewModel.run {
            startUnlockSpinner.observe(viewLifecycleOwner) { binding.spinner.isVisible = it }
            unlockAnimationVisibile.observe(viewLifecycleOwner) { binding.unlocking.isVisible = it }
            descriptionVisible.observe(viewLifecycleOwner) { binding.descriptionTxt.isVisible = it }
            disconnectVisible.observe(viewLifecycleOwner) { binding.disconnectBtn.isVisible = it }
            closeVisible.observe(viewLifecycleOwner) { binding.closeImg.isVisible = it }
            cardAlpha.observe(viewLifecycleOwner) { binding.infoLayout.alpha = it }
            statusText.observe(viewLifecycleOwner) { binding.statusTxt.setText(it) }
            // Only the pair's second value, a colour resource, is used here.
            cardHeaderBackground.observe(viewLifecycleOwner) { binding.statusLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), it.second)) }
            // The first value is a string resource. A null serial leaves an empty second line, so
            // only the title and a line break are shown.
            titleSerialText.observe(viewLifecycleOwner) { binding.titleTxt.text = getString(it.first) + "\n" + it.second.orEmpty() }
            vmLabel.observe(viewLifecycleOwner) { binding.vmTitleTxt.setText(it.title) }
            vmTypeIcon.observe(viewLifecycleOwner) { binding.vmTypeImg.setImageResource(it) }
            modeIcon.observe(viewLifecycleOwner) { binding.modeImg.setImageResource(it) }
            modeLabel.observe(viewLifecycleOwner) { binding.modeTxt.text = it }
            // Each emission builds a new adapter, which replaces the list outright.
            waysToUse.observe(viewLifecycleOwner) { binding.wayToUseRecycler.adapter = WayToUseAdapter(it) }
            currencyCredit.observe(viewLifecycleOwner) { binding.creditTxt.text = getString(R.string.connect_vm_current_credit) + "\n" + it }
            freeVendVisible.observe(viewLifecycleOwner) { binding.freeVendImg.isVisible = it; binding.freeVendNumTxt.isVisible = it }
            freeVendLabel.observe(viewLifecycleOwner) { binding.freeVendNumTxt.text = getString(R.string.start_connection_remaining_label) + " " + it }
            // Pops back one destination, and only once per event.
            closeNavigation.observe(viewLifecycleOwner) { it.getContentIfNotHandledOrReturnNull()?.let { findNavController().popBackStack() } }
            receiptNavigation.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { findNavController().navigate(VmConnectionFragmentDirections.actionTransactionCompleted(it)) }
            }
            // Without a description, the generic retry text is shown; without a code, "1000" is
            // used. Closing the dialog finishes the activity.
            errorDialog.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { (description, code) ->
                    AlertDialogManager.showFullScreenErrorDialog(
                        requireActivity(), R.string.generic_something_went_wrong_error, description ?: getString(R.string.generic_temporary_error_retry),
                        R.string.generic_close, { requireActivity().finish() }, errorCode = code ?: "1000"
                    )
                }
            }
        }
        // lifecycleScope follows the fragment, not its view, so the call is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch { viewModel.initialize(args.vm, args.mode) }
    }
}
