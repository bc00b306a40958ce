/*
 * Shows the live state of a vending machine connection started from a QR code, by turning the many
 * LiveData streams of QrConnectionViewModel into changes on the views of the binding inherited
 * from ConnectionFragment. onAttach sends the system back press to the view model. onViewCreated
 * then runs in a fixed order: it sets the starting visibility and click listeners, registers every
 * observer, and only then launches viewModel.initialize(), so the first values pushed find
 * observers already in place. One-shot events, such as closing, receipt navigation, dialogs, the
 * product sheet and hiding the credit, are read through getContentIfNotHandledOrReturnNull, so
 * each one acts once even when observers are registered again. Closing and receipt navigation both
 * call ConnectionUtils.setBleConnectionKo(null) before leaving the screen.
 */
package com.renrafen.vending.ui.vm_qr_connection.connection

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.binaryfork.spanny.Spanny
import com.renrafen.vending.R
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.ui.adapter.WayToUseAdapter
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.connection.vm_connection.VmConnectionFragmentDirections
import com.renrafen.vending.ui.pane_bottom_sheet.PaneBottomSheetFragment
import com.renrafen.vending.ui.widget.custom.CustomTypefaceSpan
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.images.CoilUtil
import com.renrafen.vending.util.toFormattedAmount
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint
import java.math.BigDecimal
import kotlinx.coroutines.launch

@AndroidEntryPoint
class QrConnectionFragment : ConnectionFragment() {

    /**
     * Scoped to this fragment through viewModels(), so it outlives configuration changes but not
     * removal of the fragment.
     */
    private val viewModel: QrConnectionViewModel by viewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created enabled (true), so it takes every back press while the fragment is at least
        // started, and the default back navigation does not run.
        val onBackPressedCallback = object  :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                this@QrConnectionFragment.onBackPressed()
            }
        }
        // Registered with the fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModel()
        // Launched in the fragment's lifecycleScope after setupListeners and observeViewModel, so
        // initialization is cancelled if the fragment is destroyed and its first emissions are not
        // lost.
        lifecycleScope.launch { viewModel.initialize() }
    }

    /**
     * The fragment does no navigation of its own here; what a back press does is decided entirely
     * by the view model.
     */
    private fun onBackPressed(){
        viewModel.backPressed()
    }

    private fun setupListeners() {
        // apply returns the non-null URL, so run executes only when logoUrl is null; INVISIBLE
        // keeps the logo's space in the layout.
        viewModel.utils.logoUrl?.apply {
            CoilUtil.loadImageAsSvg(requireContext(), binding.mainAppImage, this, R.drawable.mp_splash_logo)
        } ?: run {
            binding.mainAppImage.visibility = View.INVISIBLE
        }

        // door alert
        binding.alert.visibility = View.GONE

        // vm type 8 shows the unlocking layout
        if(viewModel.utils.parsedVm?.vmType == 8){
            binding.unlocking.visibility = View.VISIBLE
        } else {
            binding.unlocking.visibility = View.GONE
        }

        binding.disconnectBtn.setOnClickListener {
            viewModel.disconnectClicked()
        }

        // Hidden at start, so it only appears once closeVisible emits true; tapping it finishes
        // the whole activity rather than popping this fragment.
        binding.closeImg.visibility = View.GONE
        binding.closeImg.setOnClickListener {
            requireActivity().finish()
        }


    }

    /**
     * Registers the shared observers of the base class first and then the QR-specific ones; the
     * lint warning is suppressed because several texts are built by string concatenation.
     */
    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        /** Base Connection View Observers **/
        super.observeViewModel(viewModel)

        /** QR Connection View Observers **/
        viewModel.startUnlockSpinner.observe(viewLifecycleOwner){
            binding.spinner.isVisible = it
        }

        viewModel.fridgeAlertVisibile.observe(viewLifecycleOwner){
            binding.alert.isVisible = it
        }

        viewModel.unlockAnimationVisibile.observe(viewLifecycleOwner){
            binding.unlocking.isVisible = it
        }

        // On false the view is only hidden; the animation is started again on each true emission.
        viewModel.successAnimationVisible.observe(viewLifecycleOwner) {
            binding.successAnim.isVisible = it
            if (it) {
                binding.successAnim.playAnimation()
            }
        }

        viewModel.descriptionVisible.observe(viewLifecycleOwner){
            // The timeout is read again on every emission, with 15 used when the preference key is
            // absent, and formatted into the description text. The text is set even when it is
            // about to be hidden.
            val doorUnlockTimeout = SharedPreferenceManager.get().getInt("FRIDGE_DOOR_UNLOCK_TIMEOUT", 15)
            binding.descriptionTxt.text = String.format(getString(R.string.micro_market_scan_unlocked_description), doorUnlockTimeout)
            binding.descriptionTxt.visibility = if (it) View.VISIBLE else View.INVISIBLE
        }

        // content.first supplies the products (it may be null), and content.second is the action
        // run when the contextual vend icon in the sheet is tapped. The sheet is shown on
        // childFragmentManager under this fragment's tag.
        viewModel.paneProductList.observe(viewLifecycleOwner){ event ->
            event?.getContentIfNotHandledOrReturnNull()?.let { content ->
                // show pane bottom sheet with the product list
                PaneBottomSheetFragment(
                    requireContext(),
                    content.first?.productsWithoutTags,
                    null,
                    onContextualVendIconClick = { content.second() })
                    .show(childFragmentManager, tag)
            }
        }

        // Replaces the loaded animation and starts it; repeatCount and speed come from the two
        // separate streams below and apply to whichever animation is loaded.
        viewModel.animationRaw.observe(viewLifecycleOwner){
            binding.loadingAnim.setAnimation(it)
            binding.loadingAnim.playAnimation()
        }

        viewModel.animationRepeat.observe(viewLifecycleOwner){
            binding.loadingAnim.repeatCount = it
        }

        viewModel.animationSpeed.observe(viewLifecycleOwner){
            binding.loadingAnim.speed = it
        }

        viewModel.disconnectVisible.observe(viewLifecycleOwner){
            binding.disconnectBtn.isVisible = it
        }

        viewModel.selectNewVmVisible.observe(viewLifecycleOwner){
            binding.selectNewBtn.isVisible = false
        }

        viewModel.closeVisible.observe(viewLifecycleOwner){
            binding.closeImg.isVisible = it
        }

        viewModel.cardAlpha.observe(viewLifecycleOwner){
            binding.infoLayout.alpha = it
        }

        viewModel.retryVisible.observe(viewLifecycleOwner){
            binding.retryBtn.isVisible = it
        }

        viewModel.statusText.observe(viewLifecycleOwner){
            binding.statusTxt.setText(it)
        }

        // Only the second element of the pair is used, as a color resource id resolved against the
        // current context.
        viewModel.cardHeaderBackground.observe(viewLifecycleOwner) {
            binding.statusLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), it.second))
        }

        // Clears the BLE connection state before finishing the activity, so it is reset before the
        // screen closes.
        viewModel.closeNavigation.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandledOrReturnNull()?.let {
                ConnectionUtils.setBleConnectionKo(null)
                requireActivity().finish()
            }
        }

        viewModel.titleSerialText.observe(viewLifecycleOwner){
            // The first element is a string resource and the second is an optional serial. For
            // example, a title resource with serial "X1" gives the title, a line break, then "X1"
            // in gilroy_bold; with a null serial only the title is shown.
            val spanny = Spanny(getString(it.first))
            if(it.second != null) {
                spanny.append("\n")
                    .append(it.second, CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)))
            }
            binding.titleTxt.text = spanny
        }

        viewModel.receiptNavigation.observe(viewLifecycleOwner){
            it?.getContentIfNotHandledOrReturnNull()?.let {
                ConnectionUtils.setBleConnectionKo(null)
                findNavController().navigate(VmConnectionFragmentDirections.actionTransactionCompleted(it))
            }
        }

        viewModel.vmTypeIcon.observe(viewLifecycleOwner){
            binding.vmTypeImg.setImageResource(it)
        }

        viewModel.vmLabel.observe(viewLifecycleOwner){
            // A null or empty nameToShow gives just the title; otherwise the result is "Title -
            // Name". The optional description follows on a new line at 0.875 times the size in
            // gilroy_regular.
            val vmTitle = it.nameToShow?.let { nameToShow ->
                if (nameToShow.isEmpty()) {
                    getString(it.title)
                } else {
                    "${getString(it.title)} - ${it.nameToShow}"
                }
            } ?: getString(it.title)
            val spanny = Spanny(vmTitle)
            if(it.description != null){
                spanny.append("\n" + getString(it.description),
                    RelativeSizeSpan(0.875f),
                    CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.gilroy_regular))
                )
            }
            binding.vmTitleTxt.text = spanny
        }

        viewModel.modeIcon.observe(viewLifecycleOwner){
            binding.modeImg.setImageResource(it)
        }

        // The first element is a drawable used as both the placeholder and the error image, and
        // the second is the remote source loaded by Picasso. It writes to the same modeImg as
        // modeIcon, so whichever image is set last is the one shown.
        viewModel.modeRemoteIcon.observe(viewLifecycleOwner){
            Picasso.get().load(it.second).placeholder(it.first).error(it.first).into(binding.modeImg)
        }

        // modeLabel (plain text) and modeLabelRes (a string resource) both write modeTxt; the
        // latest emission of either one wins.
        viewModel.modeLabel.observe(viewLifecycleOwner){
            binding.modeTxt.text = it
        }

        viewModel.modeLabelRes.observe(viewLifecycleOwner){
            binding.modeTxt.setText(it)
        }

        viewModel.waysToUse.observe(viewLifecycleOwner){
            // A new adapter is built for every emitted list instead of updating the existing one.
            binding.wayToUseRecycler.adapter = WayToUseAdapter(it)
        }

        // Shares creditTxt with preAuthAmount below: a label line, then the amount at 1.67 times
        // the size, bold and dark gray. The latest emission of either stream wins.
        viewModel.currencyCredit.observe(viewLifecycleOwner) {
            val spanny = Spanny(getString(R.string.connect_vm_current_credit))
                .append("\n")
                .append(it, RelativeSizeSpan(1.67f),
                    CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)),
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.darkGray)))

            binding.creditTxt.text = spanny
        }

        // Hides the credit and free-use block once; nothing in this fragment shows it again.
        viewModel.currencyCreditHide.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandledOrReturnNull()?.let {
                binding.creditFreeUseLayout.visibility = View.GONE
            }
        }

        viewModel.preAuthAmount.observe(viewLifecycleOwner) {
            val spanny = Spanny(getString(R.string.connect_vm_pre_auth_amount))
                .append("\n")
                .append(it, RelativeSizeSpan(1.67f),
                    CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)),
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.darkGray)))

            binding.creditTxt.text = spanny
        }

        viewModel.freeVendVisible.observe(viewLifecycleOwner){
            binding.freeVendImg.isVisible = it
            binding.freeVendNumTxt.isVisible = it
        }

        // Sets the remaining count and the gift icon, and forces the icon to be visible; the
        // visibility of the text is left to freeVendVisible.
        viewModel.freeVendLabel.observe(viewLifecycleOwner){
            binding.freeVendNumTxt.text = "${getString(R.string.start_connection_remaining_label)} $it"
            binding.freeVendImg.setImageDrawable(resources.getDrawable(R.drawable.mp_gift_square_icon))
            binding.freeVendImg.visibility = View.VISIBLE
        }

        viewModel.freeVendWalletCreditLabel.observe(viewLifecycleOwner){
            // Any value above 0.0 shows the coin icon with the amount formatted through
            // BigDecimal.toFormattedAmount; a value of 0.0 or below hides both the icon and the
            // text.
            if(it > 0.0) {
                binding.freeVendImg.visibility = View.VISIBLE
                binding.freeVendNumTxt.visibility = View.VISIBLE
                binding.freeVendNumTxt.text =
                    "${getString(R.string.start_connection_remaining_label)} ${BigDecimal(it).toFormattedAmount()}"
                binding.freeVendImg.setImageDrawable(resources.getDrawable(R.drawable.mp_general_coin_square_icon))
            }else{
                binding.freeVendImg.visibility = View.GONE
                binding.freeVendNumTxt.visibility = View.GONE
            }
        }

        viewModel.freeVendIcon.observe(viewLifecycleOwner){
            binding.freeVendImg.setImageResource(it)
        }

        viewModel.errorDialog.observe(viewLifecycleOwner){
            it.getContentIfNotHandledOrReturnNull()?.let {
                // Destructures the pair: a null description falls back to the generic retry
                // message, and a null error code falls back to the string "1000". The single close
                // button finishes the activity.
                val (description, errorCode) = it
                AlertDialogManager.showFullScreenErrorDialog(
                    activity = requireActivity(),
                    titleRes = R.string.generic_something_went_wrong_error,
                    message = description?:getString(R.string.generic_temporary_error_retry),
                    primaryButtonRes = R.string.generic_close,
                    primaryButtonClick = {
                        requireActivity().finish()
                    },
                    errorCode = errorCode?:"1000"
                )
            }
        }
    }
}
