/*
 * Drives the fault report as a stack of fragments: the type choice, then the box-light choice for
 * box faults, then the form. The fragments send their choices as bus events, which arrive only
 * while the activity is resumed. Each step is pushed on the back stack, so back returns to the
 * previous one. sendFault reads the shown form and its fault type, then opens the ticket.
 */
package com.renrafen.vending.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityReportHostBinding
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.SendFaultTypeEvent
import com.renrafen.vending.model.FaultProblemInfo
import com.renrafen.vending.ui.automatic_reports.sendTicket
import com.renrafen.vending.ui.fragment.ReportBoxFaultFragment
import com.renrafen.vending.ui.fragment.ReportFaultFragment
import com.renrafen.vending.ui.fragment.SendFaultFragment
import com.squareup.otto.Subscribe

/** The fault report: the kind of fault (and, for the box, its lights), then its form, sent as a FAULT ticket. */
class SendFaultActivity : AppCompatActivity() {

    /** A fault form: what the user filled in. */
    interface OnSendProblemListener {
        fun getFaultProblemInfo(): FaultProblemInfo
        fun cleanPhoneNum()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityReportHostBinding.inflate(layoutInflater).root)
        // Added only on a fresh start, since a restored state already holds the current step.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, ReportFaultFragment.newInstance()).commit()
    }

    override fun onResume() {
        super.onResume()
        BusManager.getInstance().register(this)
    }

    override fun onPause() {
        BusManager.getInstance().unregister(this)
        super.onPause()
    }

    @Subscribe
    fun onFaultTypeSelected(event: ReportFaultFragment.FaultTypeSelectedEvent) = when (event.faultType) {
        ReportFaultFragment.VM_NOT_WORK_TYPE -> show(SendFaultFragment.newInstance("FAULT_VM_ND"))
        ReportFaultFragment.VM_TURN_OFF_TYPE -> show(SendFaultFragment.newInstance("FAULT_VM_OFF"))
        else -> show(ReportBoxFaultFragment.newInstance())
    }

    @Subscribe
    fun onSendFaultType(event: SendFaultTypeEvent) = show(SendFaultFragment.newInstance(event.faultType))

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit()
    }

    /** Sends the fault form shown. */
    fun sendFault() {
        // Must be called while the form is on screen, because any other fragment there makes the
        // cast throw.
        val form = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SendFaultFragment
        val info = form.getFaultProblemInfo()
        // The fault type was stored in the form's arguments when the form was created, and a
        // missing value throws.
        val faultType = form.requireArguments().getString("EXTRA_VM_FAULT_TYPE")!!
        val hasNfc = NfcManager(this).nfcStatus != 0
        // An empty description is sent when the user wrote none.
        sendTicket({ form.setLoading(it) }) { openVmFaultTicket(info.description.orEmpty(), faultType, hasNfc) }
    }
}
