/*
 * Collects a country prefix and a phone number for the first login step and hands both to the host
 * activity. The host becomes the listener on attach only if it implements NewLoginListener, and it
 * is dropped on detach, so otherwise the continue button only validates. The prefix field starts
 * from a saved country code or, failing that, from the calling code of the device locale's region.
 */
package com.renrafen.vending.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentLoginStep1Binding
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.ui.widget.custom.BaseLoadingListener
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

/** Login, first step: the phone number with its country prefix. */
class LoginStep1Fragment : Fragment() {

    interface NewLoginListener : BaseLoadingListener {
        fun onGoToLoginStep2(prefix: String, phoneNumberWithPrefix: String)
    }

    private var listener: NewLoginListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NewLoginListener) listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLoginStep1Binding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // A stored selection wins, and a missing or empty value falls back to the locale.
        val chosen = SharedPreferenceManager.get().getString("TMP_COUNTRY_CODE_SELECTED", "")
        // libphonenumber maps the region to its calling code: a locale country of IT gives 39, so
        // the field reads +39, and an unknown region gives 0, so it reads +0.
        binding.prefixEdt.setText(if (chosen.isNullOrEmpty())
            "+" + PhoneNumberUtil.createInstance(requireContext()).getCountryCodeForRegion(Locale.getDefault().country)
        else chosen)
        binding.continueBtn.setOnClickListener {
            val prefix = binding.prefixEdt.text.toString().trim()
            val number = binding.phoneNumberEdt.text.toString().trim()
            // A prefix shorter than two characters is at most "+" and one digit: "+" with the
            // number 123 shows the error and does not continue.
            if (number.isEmpty() || prefix.length < 2) {
                binding.errorTxt.setText(R.string.login_empty_number)
                binding.errorTxt.visibility = View.VISIBLE
            } else {
                binding.errorTxt.visibility = View.GONE
                // The full number is the two parts joined without a separator: +39 and 3331234567
                // give +393331234567.
                listener?.onGoToLoginStep2(prefix, prefix + number)
            }
        }
        return binding.root
    }

    companion object {
        /** [hasNfc] is taken for the login hand-over; this step does not need it. */
        @JvmStatic
        fun newInstance(@Suppress("UNUSED_PARAMETER") hasNfc: Boolean) = LoginStep1Fragment()
    }
}
