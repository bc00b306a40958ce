/*
 * Connects to vending machines through ConnectionActivity, with two machines seeded in range and
 * the fake server recording sessions. connect() waits for a list row, clicks it, waits for a mode
 * dialog with exactly one mode, picks that mode and waits for the connected status. The test
 * connects the first machine, goes back, then connects the second and checks the connected set and
 * the sessions.
 */
package com.renrafen.vending.ui.connection

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import ble.VendingMachinesInRange
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.storeScanningUser
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConnectionActivityTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * JUnit builds a new test instance for each test, so this is read once per test.
     */
    private val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()

    private fun connect(activity: ConnectionActivity, machine: Int) {
        // Rows appear asynchronously, so the test polls for the row's view holder before clicking
        // it.
        waitUntil { activity.findViewById<RecyclerView>(R.id.vmRecycler)?.findViewHolderForAdapterPosition(machine) != null }
        activity.requireViewById<RecyclerView>(R.id.vmRecycler).findViewHolderForAdapterPosition(machine)!!.itemView.performClick()
        // Only a dialog still showing counts, so an older dismissed dialog cannot satisfy the
        // wait.
        waitUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<RecyclerView>(R.id.mode_recycler)?.adapter?.itemCount == 1 }
        val modes = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.mode_recycler)!!
        // The dialog's list is measured and laid out by hand so position 0 gets a view holder.
        // Without this, findViewHolderForAdapterPosition can return null and the !! fails.
        modes.measure(0, 0); modes.layout(0, 0, 1000, 1000)
        modes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.findViewById<TextView>(R.id.statusTxt)?.text == app.getString(R.string.connection_status_connected) }
    }

    @Test
    fun aMachineInRangeIsPickedWithAModeThenConnectedOverBluetoothAndBackEndsItOnTheList() {
        storeScanningUser(rule.backend)
        // The model and the in-range list are shared across tests, so both are reset before the
        // activity starts.
        ConnectionUtils.resetModel()
        VendingMachinesInRange.machines.clear()
        VendingMachinesInRange.machines.add(VendingMachinesInRange.Machine("ABC2000001*", "00:00:02:00:00:01", -60))
        VendingMachinesInRange.machines.add(VendingMachinesInRange.Machine("ABC2000002*", "00:00:02:00:00:02", -70))

        val activity = Robolectric.buildActivity(ConnectionActivity::class.java).setup().get()
        connect(activity, 0)
        assertTrue("00:00:02:00:00:01" in VendingMachinesInRange.connected)
        // One server session is expected per completed connection.
        assertEquals(1, rule.backend.sessions.size)

        // Back is expected to drop the connection and show the list of both machines again.
        @Suppress("DEPRECATION") activity.onBackPressed()
        waitUntil { activity.findViewById<RecyclerView>(R.id.vmRecycler)?.adapter?.itemCount == 2 }
        assertTrue("00:00:02:00:00:01" !in VendingMachinesInRange.connected)
        connect(activity, 1)
        // Two connections should leave two sessions, whose bleName values are expected in connect
        // order.
        assertEquals(listOf("ABC2000001*", "ABC2000002*"), rule.backend.sessions.values.map { it.get("bleName").asString })
    }
}
