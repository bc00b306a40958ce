package com.renrafen.vending.ui.activity

import androidx.core.view.isVisible
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.manager.eventbus.event.OnReportDeviceItemClick
import com.renrafen.vending.ui.automatic_reports.sendTicket

/** The machine choice of the sold-out report: the machine picked is reported sold out. */
class SelectVMForReportActivity : ReportDiagnosticSelectVMActivity() {
    override fun onDevicePicked(event: OnReportDeviceItemClick) {
        val hasNfc = NfcManager(this).nfcStatus != 0
        sendTicket({ binding.hostProgress.isVisible = it }) { openFridgeProductSoldOutTicket(hasNfc, event.deviceAddress) }
    }
}
