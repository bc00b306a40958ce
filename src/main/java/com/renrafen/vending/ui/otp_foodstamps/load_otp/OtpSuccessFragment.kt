/*
 * Builds its view in code: a vertical layout showing the voucherOwnerName and message arguments,
 * then a button that finishes the host activity with RESULT_OK. A missing key shows as empty text,
 * while requireArguments throws if the fragment has no arguments at all. The padding values are
 * pixels.
 */
package com.renrafen.vending.ui.otp_foodstamps.load_otp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renrafen.vending.R

/** A voucher code's outcome: the voucher owner and the server's message; close ends the flow. */
class OtpSuccessFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 48, 48, 48)
        listOf("voucherOwnerName", "message").forEach { key -> addView(TextView(context).apply { text = requireArguments().getString(key); textSize = 18f }) }
        addView(Button(context).apply {
            setText(R.string.generic_close)
            setOnClickListener { requireActivity().run { setResult(Activity.RESULT_OK); finish() } }
        })
    }
}
