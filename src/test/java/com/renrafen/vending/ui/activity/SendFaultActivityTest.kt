/*
 * Drives a fault report from the report menu through SendFaultActivity to the fake server. The
 * user is stored with two fault codes and office "OFF1". The menu's second row opens the fault
 * screen, the box check card leads to the red-LED choice, and the send button posts a ticket.
 * waitUntil polls until the ticket arrives, because the send finishes after the click returns.
 */
package com.renrafen.vending.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.openReportMenu
import com.renrafen.vending.rows
import com.renrafen.vending.storeReportUser
import com.renrafen.vending.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SendFaultActivityTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun aBoxFaultReportReachesTheServerAsAFaultTicket() {
        // With only these two fault codes passed, the shutdown card is expected to show and the
        // out-of-service card is expected to stay hidden.
        storeReportUser(rule.backend, "TICKET_FAULT_RED_LED_ON", "TICKET_FAULT_VM_OFF") { walletMainOfficeCod = "OFF1" }
        val menu = openReportMenu()
        // Row 1 is chosen by position, so a change in menu order would open a different screen
        // here.
        menu.requireViewById<RecyclerView>(R.id.report_rv).rows()[1].first.performClick()
        // The intent the menu started is replayed so the fault screen receives the same extras.
        val fault = Robolectric.buildActivity(SendFaultActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        assertTrue(fault.requireViewById<View>(R.id.shutDownVmCard).isVisible)
        assertFalse(fault.requireViewById<View>(R.id.outOfServiceCard).isVisible)

        fault.requireViewById<View>(R.id.checkBocCard).performClick()
        idle()
        // After the box card is clicked, the all-off option is expected to be hidden while the
        // red-only option stays clickable.
        assertFalse(fault.requireViewById<View>(R.id.allOff).isVisible)
        fault.requireViewById<View>(R.id.onlyRed).performClick()
        idle()
        assertEquals(fault.getString(R.string.box_only_red_led_turn_on_label), fault.requireViewById<TextView>(R.id.toolbarTitle_txt).text.toString())
        // The machine field is expected to read "Office" for the user stored with office OFF1.
        assertEquals("Office", fault.requireViewById<EditText>(R.id.walletChoosen).text.toString())
        fault.requireViewById<EditText>(R.id.descriptionEditText).setText("The red light blinks")
        fault.requireViewById<View>(R.id.sendReport).performClick()
        waitUntil { rule.backend.tickets.isNotEmpty() }

        val ticket = rule.backend.tickets.single()
        // The ticket carries type FAULT, the chosen code without its TICKET_ prefix
        // (TICKET_FAULT_RED_LED_ON becomes FAULT_RED_LED_ON), and the typed description.
        assertEquals(listOf("FAULT", "FAULT_RED_LED_ON", "The red light blinks"), listOf("type", "contentCode", "contentDescription").map { ticket.get(it).asString })
    }
}
