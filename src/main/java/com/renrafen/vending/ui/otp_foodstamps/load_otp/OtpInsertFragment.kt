/*
 * Lets the user type a code, sends it to OtpInsertViewModel, and turns the view model's events
 * into button animations, dialogs and navigation. Tapping confirm stores the field text in
 * insertedCode and calls sendOtpToServer with VERIFY_OTP. The view model then emits
 * showButtonLoader pairs that pick the loader, success or failed animation, and the last pair's
 * second value is kept in isSuccessAnimation. When the animation ends, goSuccess or goFailure is
 * called, unless a confirmation dialog has set isConfirmation. That dialog's buttons send the
 * stored code again with CONFIRM_OTP or CANCEL_OTP.
 */
package com.renrafen.vending.ui.otp_foodstamps.load_otp

import android.animation.Animator
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renrafen.vending.R
import com.renrafen.vending.databinding.OtpInsertFragmentBinding
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.ViewUtil
import com.renrafen.vending.util.hideKeyboard
import com.renrafen.vending.util.showKeyboard
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OtpInsertFragment : Hilt_OtpInsertFragment() {

    private val viewModel: OtpInsertViewModel by viewModels()

    private var _binding: OtpInsertFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: OtpInsertFragmentBinding get() = _binding!!
    private val args: OtpInsertFragmentArgs by navArgs()

    /**
     * Set only when confirm is tapped, so the dialog buttons resend that code rather than whatever
     * the field holds later.
     */
    var insertedCode: String = ""
    /**
     * True while the confirmation dialog is pending, and it makes onAnimationEnd do nothing. It is
     * cleared in onResume, on a confirm tap and by the dialog's primary button, but not by its
     * secondary button.
     */
    private var isConfirmation : Boolean = false
    /**
     * Copied from the second value of the latest showButtonLoader pair; onAnimationEnd reads it to
     * choose between goSuccess and goFailure.
     */
    private var isSuccessAnimation : Boolean = false

    companion object {
        /**
         * Passed as the last argument of sendOtpToServer to tell the view model which step is
         * being requested.
         */
        private const val VERIFY_OTP = "VERIFY_OTP"
        private const val CANCEL_OTP = "CANCEL_OTP"
        private const val CONFIRM_OTP = "CONFIRM_OTP"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = OtpInsertFragmentBinding.inflate(inflater, container, false)
        ViewUtil.enableDisableTouchInView(requireActivity(), true)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before initialize launches the view model's setup, so the events
        // it emits have a listener.
        setupListeners()
        observeViewModel()
        initialize()
    }

    override fun onResume() {
        super.onResume()
        isConfirmation = false
    }

    private fun observeViewModel() {
        super.observeViewModel(viewModel)

        viewModel.loadSuccess.observe(viewLifecycleOwner) {
            // The block runs only when contentIfNotHandledOrReturnNull gives a non-null value.
            it.contentIfNotHandledOrReturnNull?.let {
                // The triple's first, second and third values are passed in that order as the
                // success destination's arguments.
                findNavController().navigate(
                    OtpInsertFragmentDirections.goToSuccess(
                        it.first,
                        it.second,
                        it.third
                    )
                )
            }
        }

        viewModel.closeNavigation.observe(viewLifecycleOwner) {
            it.contentIfNotHandledOrReturnNull?.let {
                requireActivity().finish() }
        }

        viewModel.showButtonLoader.observe(viewLifecycleOwner) {
            it.contentIfNotHandledOrReturnNull?.let { pair ->

                isSuccessAnimation = pair.second

                binding.loadingAnim.visibility = View.VISIBLE

                val loadingAnim = binding.loadingAnim

                binding.confirmBtn.apply {
                    // The pair (true, false) plays the loader and makes the label transparent so
                    // the text does not show through. (false, true) plays success and (false,
                    // false) plays failed. (true, true) matches no branch: the view is made
                    // visible but its animation is left as it was.
                    if(pair.first && !pair.second){
                        setTextColor(Color.TRANSPARENT)

                        loadingAnim.setAnimation(R.raw.icn_loader_white)
                        loadingAnim.speed = 1.0f
                        loadingAnim.playAnimation()

                    } else if (!pair.first && pair.second){

                        loadingAnim.setAnimation(R.raw.icn_success_white)
                        loadingAnim.speed = 1.0f
                        loadingAnim.playAnimation()

                    } else if(!pair.first && !pair.second){

                        loadingAnim.setAnimation(R.raw.icn_failed_white)
                        loadingAnim.speed = 1.0f
                        loadingAnim.playAnimation()

                    }
                }
            }
        }

        viewModel.animationRepeat.observe(viewLifecycleOwner){
            // With a repeat count set, onAnimationEnd fires only after all repeats finish, so the
            // follow-up call waits for them.
            binding.loadingAnim.repeatCount = it
        }

        viewModel.confirmBtn.observe(viewLifecycleOwner){
            // The text watcher, the click handler and the cancelled message also set this state,
            // so the latest write wins.
            binding.confirmBtn.isEnabled = it
        }

        viewModel.showCancelledMsg.observe(viewLifecycleOwner) {
            it.contentIfNotHandledOrReturnNull?.let {

                // Undoes the loading look: the button is enabled again, its text is white again
                // and the animation is hidden. The dialog's OK button then empties the code field.
                binding.confirmBtn.apply {
                    isEnabled = true
                    setTextColor(Color.WHITE)
                }

                binding.loadingAnim.visibility = View.GONE

                AlertDialogManager.showNewAlertDialog(
                    requireActivity(),
                    Alert.SimpleWithMessage(
                        titleRes = R.string.notice_dialog_title,
                        message = it,
                        buttonRes = R.string.ok,
                        buttonClick = {
                            binding.pinEdt.text?.clear()
                        })
                )
            }
        }

        viewModel.confirmOtpMsg.observe(viewLifecycleOwner){
            it.contentIfNotHandledOrReturnNull?.let {
                // Set before the dialog is shown so that an animation ending behind the dialog
                // does not trigger goSuccess or goFailure.
                isConfirmation = true

                AlertDialogManager.showNewAlertDialog(
                    requireActivity(),
                    Alert.SimpleWithMessage(
                        titleRes = R.string.notice_dialog_title,
                        message = it,
                        buttonRes = R.string.generic_confirm_button,
                        buttonClick = {
                            isConfirmation = false

                            lifecycleScope.launch {
                                // Confirms using insertedCode, the value captured at the last
                                // confirm tap.
                                viewModel.sendOtpToServer(insertedCode, requireActivity(), args.serviceSelected, CONFIRM_OTP)
                            }
                        },
                        secondaryButtonRes = R.string.generic_cancel,
                        secondaryButtonClick = {
                            lifecycleScope.launch {
                                viewModel.sendOtpToServer(insertedCode, requireActivity(), args.serviceSelected, CANCEL_OTP)
                            }
                        })
                )
            }
        }
    }

    private fun initialize() {
        lifecycleScope.launch {
            viewModel.initialize()
        }
    }

    private fun setupListeners() {
        binding.run {
            toolbar.setNavigationOnClickListener {
                activity?.let {
                    it.hideKeyboard()
                }
                // The keyboard is hidden first so it does not stay open after going back.
                activity?.onBackPressed()
            }

            binding.run {
                // The field takes focus and selects its contents when focused; the keyboard opens
                // only if the field is empty.
                pinEdt.requestFocus()

                pinEdt.setSelectAllOnFocus(true)

                if (pinEdt.text.isNullOrBlank()) {
                    requireActivity().showKeyboard()
                }

                pinEdt.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Hide the keyboard once the full code has been typed
                        if (s?.length == 9) {
                            activity?.let {
                                it.hideKeyboard()
                            }
                        }
                        s?.run {
                            // Any non-empty text enables confirm; the length of 9 above only hides
                            // the keyboard and does not gate the button.
                            confirmBtn.isEnabled = length > 0
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })

                confirmBtn.setOnClickListener {
                    // Disabled at once so that repeated taps don't send several requests; the
                    // confirmBtn LiveData, typing or a cancelled message enables it again.
                    confirmBtn.isEnabled = false
                    isConfirmation = false

                    insertedCode = pinEdt.text.toString()
                    lifecycleScope.launch {
                        viewModel.sendOtpToServer(insertedCode, requireActivity(), args.serviceSelected, VERIFY_OTP)

                    }
                }

                loadingAnim.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        // Example: after the pair (false, true), isSuccessAnimation is true, so
                        // once the success animation ends goSuccess runs. After (false, false),
                        // goFailure runs instead.
                        if (!isConfirmation) {
                            if (isSuccessAnimation) {
                                viewModel.goSuccess()
                            } else {
                                viewModel.goFailure(requireActivity())
                            }
                        }
                    }

                    override fun onAnimationStart(animation: Animator) { }
                    override fun onAnimationCancel(animation: Animator) { }
                    override fun onAnimationRepeat(animation: Animator) { }
                })
            }
        }
    }
}
