/*
 * Runs the Bluetooth connectivity diagnostic in three steps: scan the nearby machines, let the
 * user pick one, then connect and report the result. The fragment and the activity talk over the
 * app bus. Scan results, the end of the scan and the diagnostic outcome are posted as events,
 * while retries and device picks come back as events to busListener, which is registered only
 * while resumed. connectedAddress keeps the picked machine so disconnectRequestFromVM can release
 * it later.
 */
package com.renrafen.vending.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import ble.VendingMachinesInRange
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityReportHostBinding
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.DiagnosticConnectionErrorEvent
import com.renrafen.vending.manager.eventbus.event.DiagnosticResultSuccessEvent
import com.renrafen.vending.manager.eventbus.event.ItemLoadCompleteEvent
import com.renrafen.vending.manager.eventbus.event.NewDeviceFound
import com.renrafen.vending.manager.eventbus.event.OnReportDeviceItemClick
import com.renrafen.vending.manager.eventbus.event.RetryScanInDiagnosticSessionEvent
import com.renrafen.vending.ui.fragment.ReportDiagnosticSelectVMFragment
import com.renrafen.vending.util.logger.EventsLog
import com.squareup.otto.Subscribe

/**
 * The connectivity diagnostic: scans the machines in Bluetooth range (EXTRA_IS_BLUETOOTH_ENABLED),
 * and runs the diagnostic of the one picked.
 */
open class ReportDiagnosticSelectVMActivity : AppCompatActivity(), ReportDiagnosticSelectVMFragment.SendLogErrorListener {
    @JvmField
    var mNumDevicesFound = 0
    protected lateinit var binding: ActivityReportHostBinding
    private var connectedAddress: String? = null
    /**
     * Makes the automatic scan in onResume happen only once per activity instance. Later scans
     * come only from retry events.
     */
    private var scanned = false

    /** Otto finds only the subscribers a class declares, so a subclass keeps these in their own object. */
    private val busListener = object {
        @Subscribe
        fun onRetry(event: RetryScanInDiagnosticSessionEvent) = scan()

        @Subscribe
        fun onDeviceClick(event: OnReportDeviceItemClick) = onDevicePicked(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Added only on a fresh start, since a restored state already holds the fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
            R.id.fragmentContainer, ReportDiagnosticSelectVMFragment.newInstance(intent.getBooleanExtra("EXTRA_IS_BLUETOOTH_ENABLED", false))
        ).commit()
    }

    override fun onResume() {
        super.onResume()
        BusManager.getInstance().register(busListener)
        // Without the Bluetooth flag, no scan starts here.
        if (!scanned && intent.getBooleanExtra("EXTRA_IS_BLUETOOTH_ENABLED", false)) scan()
    }

    override fun onPause() {
        BusManager.getInstance().unregister(busListener)
        super.onPause()
    }

    private fun scan() {
        scanned = true
        mNumDevicesFound = 0
        // Each machine found is posted as NewDeviceFound with its name, address and signal
        // strength, and ItemLoadCompleteEvent marks the end of the scan.
        VendingMachinesInRange.scan({ name, address, rssi -> BusManager.getInstance().post(NewDeviceFound(name, address, rssi)) }) {
            BusManager.getInstance().post(ItemLoadCompleteEvent())
        }
    }

    /** Connects to the machine picked and runs its diagnostic. */
    protected open fun onDevicePicked(event: OnReportDeviceItemClick) {
        binding.hostProgress.isVisible = true
        // Stored before connecting, so a disconnect request can reach this machine even while the
        // diagnostic runs.
        connectedAddress = event.deviceAddress
        VendingMachinesInRange.runDiagnostic(event.deviceAddress) {
            // A true result posts the success event, and false posts the connection error.
            BusManager.getInstance().post(if (it) DiagnosticResultSuccessEvent() else DiagnosticConnectionErrorEvent())
        }
    }

    override fun sendLogError() = EventsLog.sendSessionLogToServer(this)

    override fun sendDiagnosticLogError() = EventsLog.sendSessionLogToServer(this)

    override fun hideProgressBar() {
        binding.hostProgress.isVisible = false
    }

    fun disconnectRequestFromVM() {
        // Does nothing when no machine was picked, and clearing the address makes a second call a
        // no-op.
        connectedAddress?.let { VendingMachinesInRange.disconnect(it) }
        connectedAddress = null
    }
}
