/*
 * Shows a fixed FAQ screen: onCreateView inflates the layout and sends the toolbar's navigation
 * click to the host activity's back handling, and newInstance takes no arguments.
 */
package com.renrafen.vending.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrafen.vending.databinding.FragmentFaqBinding

/** The answers to frequent questions about signing up and logging in. */
class FaqFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentFaqBinding.inflate(inflater, container, false)
        // The host activity is null once the fragment is detached, so the safe call then skips the
        // back press.
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(): Fragment = FaqFragment()
    }
}
