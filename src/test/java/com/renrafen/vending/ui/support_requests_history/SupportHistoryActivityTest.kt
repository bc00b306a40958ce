/*
 * Follows the support tab on the main page to the ticket history and into one ticket's detail.
 * Tickets are added to the rule's backend as JSON, and the main page's bottom navigation is
 * switched to support. Clicking the history entry must start SupportHistoryActivity. That intent
 * is then launched as a scenario, and its Compose content is queried by text.
 */
package com.renrafen.vending.ui.support_requests_history

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.isVisible
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.storeReportUser
import com.renrafen.vending.ui.activity.MainPageActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportHistoryActivityTest {
    /**
     * Rules with a lower order wrap those with a higher one, so the backend is up before the
     * Compose rule starts and stays up until after it ends.
     */
    @get:Rule(order = 0)
    val rule = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Builds one FAULT ticket for user 42 in status WORKING; only the wallet, the content code and
     * the notes differ between calls.
     */
    private fun ticket(walletBrand: String, subtype: String, notes: String) = JsonObject().apply {
        addProperty("userId", "42"); addProperty("walletBrand", walletBrand); addProperty("type", "FAULT"); addProperty("contentCode", subtype)
        addProperty("contentDescription", notes); addProperty("status", "WORKING"); addProperty("ticketDate", 1_700_000_000_000)
    }

    @Test
    fun theHistoryListsTheWalletsTicketsAndATicketShowsItsDetail() {
        // The block turns on walletHasTicketHistory; the history entry is then expected to be
        // visible on the support tab.
        storeReportUser(rule.backend) { walletHasTicketHistory = true }
        // One ticket for ABC and one for XYZ, so the list can be checked to hold only the current
        // wallet's ticket.
        rule.backend.tickets += listOf(ticket("ABC", "FAULT_VM_OFF", "No light at all"), ticket("XYZ", "FAULT_VM_ND", "Another wallet"))
        val main = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        main.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_support
        idle()
        val history = main.requireViewById<View>(R.id.supportHistory)
        assertTrue(history.isVisible)
        history.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SupportHistoryActivity::class.java.name, started.component!!.className)

        // The scenario is closed when the block ends.
        ActivityScenario.launch<SupportHistoryActivity>(started).use {
            // The list loads asynchronously; this waits up to 5,000 ms for the ABC ticket's title
            // before any check.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("The machine is turned off").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("In progress").assertExists()
            // The list must hold the ABC ticket only; this absent title is how the XYZ ticket's
            // absence is checked.
            compose.onNodeWithText("The machine does not work").assertDoesNotExist()
            // Opening the ticket must show its notes and its type label.
            compose.onNodeWithText("The machine is turned off").performClick()
            compose.onNodeWithText("No light at all").assertExists()
            compose.onNodeWithText("Fault").assertExists()
        }
    }
}
