/*
 * Hosts the connection screen through a view binding that exists only between onCreateView and
 * onDestroyView. When the view is created, it draws the layout under a transparent, light status
 * bar. Subclasses reach the views through the protected binding, and the XPayErrorDialog cancel
 * callback does nothing.
 */
package com.renrafen.vending.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentConnectionBinding
import com.renrafen.vending.ui.widget.dialogs.XPayErrorDialog
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
open class BaseConnectionFragment: BaseWalletFragment(), XPayErrorDialog.XPayErrorDialogListener {
    private var _binding: FragmentConnectionBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so
     * subclasses may touch views only within that window.
     */
    protected val binding get() = _binding!!
    private val XPAY_ERROR_DIALOG = "XPAY_ERROR_DIALOG"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentConnectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // manage scheme and color for status bar
        requireActivity().window.apply {
            // These flags let content lay out behind the status bar and ask for dark status-bar
            // icons.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            statusBarColor = ContextCompat.getColor(requireContext(), R.color.transparent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be freed while the fragment instance
        // lives on.
        _binding = null
    }

    override fun onCancel() {

    }
}
