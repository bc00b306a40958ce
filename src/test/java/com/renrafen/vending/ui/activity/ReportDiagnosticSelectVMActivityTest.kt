/*
 * Follows the smart fault entry of the report menu into ReportDiagnosticSelectVMActivity. Two
 * machines are seeded as in range and the Bluetooth adapter is shadowed as enabled. The menu's
 * launch intent is replayed into a separately built diagnostic activity. Only ABC1234567 is
 * expected in its list. Picking it is expected to connect that machine's address and show the
 * diagnostic success message.
 */
package com.renrafen.vending.ui.activity

import android.bluetooth.BluetoothAdapter
import androidx.recyclerview.widget.RecyclerView
import ble.VendingMachinesInRange
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.openReportMenu
import com.renrafen.vending.rows
import com.renrafen.vending.storeReportUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportDiagnosticSelectVMActivityTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun theDiagnosticListsTheWalletsMachinesInRangeAndChecksThePickedOne() {
        storeReportUser(rule.backend)
        // The default adapter is marked enabled before any screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // machines is shared state, so it is cleared first to keep entries from another test out
        // of this one.
        VendingMachinesInRange.machines.apply {
            clear()
            add(VendingMachinesInRange.Machine("ABC1234567", "AA:BB:CC:DD:EE:01", -60))
            add(VendingMachinesInRange.Machine("XYZ1234567", "AA:BB:CC:DD:EE:02", -40))
        }
        val menu = openReportMenu()
        val menuRows = menu.requireViewById<RecyclerView>(R.id.report_rv).rows()
        // The row is found by its label rather than its position, so reordering the menu does not
        // change which entry is clicked.
        menuRows.first { it.second == menu.getString(R.string.select_fault_type_smart_label) }.first.performClick()
        // The menu starts the diagnostic for a result. Its intent is reused below so the new
        // activity gets the same extras.
        val started = shadowOf(menu).nextStartedActivityForResult.intent

        val diagnostic = Robolectric.buildActivity(ReportDiagnosticSelectVMActivity::class.java, started).setup().get()
        idle()
        val machines = diagnostic.requireViewById<RecyclerView>(R.id.vendingMachineList).rows()
        // Of the two seeded machines, only ABC1234567 is expected to be listed. The XYZ machine
        // must not appear.
        assertEquals(listOf("ABC1234567"), machines.map { it.second })
        machines.single().first.performClick()
        idle()
        assertTrue(diagnostic.getString(R.string.diagnostic_success_dialog_message) in dialogTexts())
        // connected must hold exactly the picked machine's address and not the other machine's
        // address.
        assertEquals(setOf("AA:BB:CC:DD:EE:01"), VendingMachinesInRange.connected)
    }
}
