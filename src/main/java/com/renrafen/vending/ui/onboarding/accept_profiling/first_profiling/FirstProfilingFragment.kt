package com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.renrafen.vending.databinding.FragmentFirstProfilingBinding
import com.renrafen.vending.ui.activity.MainPageActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Onboarding step where the user gives the profiling consent and accepts the wallet's legal
 * content: then the main page, or back to the screen that opened the onboarding for a new wallet.
 */
@AndroidEntryPoint
class FirstProfilingFragment : Hilt_FirstProfilingFragment() {

    private val viewModel: FirstProfilingViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentFirstProfilingBinding.inflate(inflater, container, false).apply {
            continueBtn.setOnClickListener { viewModel.accept(requireContext(), profilingSwitch.isChecked) }
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel(viewModel)
        viewModel.mainPageNavigation.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull() ?: return@observe
            val activity = requireActivity()
            if (activity.intent.getBooleanExtra("NOT_FROM_ONBOARDING", false)) activity.setResult(Activity.RESULT_OK)
            else startActivity(Intent(activity, MainPageActivity::class.java))
            activity.finish()
        }
    }
}
