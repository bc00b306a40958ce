/*
 * Builds the support home view: a report button that navigates to the selectReportFragment
 * destination, and a history button that opens SupportHistoryActivity. The fragment is registered
 * on the Otto bus for its whole life, not only while its view exists, so its three @Subscribe
 * handlers open the credit-problem, fault and machine-selection screens whenever those events are
 * posted.
 */
package com.renrafen.vending.ui.support_requests_history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentSupportHomeBinding
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.OnShowCreditProblemActivity
import com.renrafen.vending.manager.eventbus.event.OnShowSelectVMForReportActivity
import com.renrafen.vending.manager.eventbus.event.OpenReportFaultActivityEvent
import com.renrafen.vending.ui.activity.ReportCreditProblemActivity
import com.renrafen.vending.ui.activity.SelectVMForReportActivity
import com.renrafen.vending.ui.activity.SendFaultActivity
import com.squareup.otto.Subscribe

/**
 * The main page's support section: the report menu and, once the wallet has tickets, their
 * history. While it lives it opens the reports the menu asks for.
 */
class SupportHomeFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events are still handled while the
        // view is torn down on the back stack.
        BusManager.getInstance().register(this)
    }

    override fun onDestroy() {
        // Unregistering first stops a late event from reaching requireContext on a detached
        // fragment, which would throw.
        BusManager.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSupportHomeBinding.inflate(inflater, container, false)
        binding.supportReport.setOnClickListener { findNavController().navigate(R.id.selectReportFragment) }
        // Read once per view creation; a wallet that gains tickets shows the button only when the
        // view is built again.
        binding.supportHistory.isVisible = SupportHistoryManager.wallethasTicketHistory()
        binding.supportHistory.setOnClickListener { startActivity(Intent(requireContext(), SupportHistoryActivity::class.java)) }
        return binding.root
    }

    /**
     * Otto picks the handler by its parameter's event type, not by the method's name.
     */
    @Subscribe
    fun onShowCreditProblem(event: OnShowCreditProblemActivity) = startActivity(Intent(requireContext(), ReportCreditProblemActivity::class.java))

    @Subscribe
    fun onOpenReportFault(event: OpenReportFaultActivityEvent) = startActivity(Intent(requireContext(), SendFaultActivity::class.java))

    /**
     * The Bluetooth flag reaches the opened activity only under this literal extra key.
     */
    @Subscribe
    fun onShowSelectVMForReport(event: OnShowSelectVMForReportActivity) = startActivity(
        Intent(requireContext(), SelectVMForReportActivity::class.java).putExtra("EXTRA_IS_BLUETOOTH_ENABLED", event.isBluetoothEnabled)
    )
}
