/*
 * Covers the report menu and the report forms it leads to. Each test stores a user through
 * storeReportUser with the ticket services given. It then opens the menu with openReportMenu and
 * reads the menu's RecyclerView through rows(). Each pair from rows() holds a row's view first and
 * its shown title second. The form tests fill in a report and send it, poll until the success
 * dialog appears, and then inspect the ticket the backend received.
 */
package com.renrafen.vending.ui.fragment

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.latestDialog
import com.renrafen.vending.openReportMenu
import com.renrafen.vending.rows
import com.renrafen.vending.storeReportUser
import com.renrafen.vending.ui.activity.ReportCreditProblemActivity
import com.renrafen.vending.ui.automatic_reports.ocs.ReportOcsActivity
import com.renrafen.vending.ui.support_requests_history.SupportHistoryManager
import com.renrafen.vending.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectReportFragmentTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun theMenuOffersTheCategoriesOfTheWalletsTicketServices() {
        // The trailing block sets walletMainOfficeCod and walletHasCreditFridgeSupport on the
        // wallet before the menu is built.
        storeReportUser(rule.backend, "TICKET_SOLD_OUT", "TICKET_PAGOPA_PURCHASE", "TICKET_FRIDGE", "GIFT_CARD") {
            walletMainOfficeCod = "OFF1"; walletHasCreditFridgeSupport = true
        }
        val menu = openReportMenu()
        // Four service names lead to these six menu titles, which must appear in this order.
        val expected = listOf(
            R.string.credit_problem, R.string.fault_report, R.string.product_soldout, R.string.pagopa_ticket_cell_title,
            R.string.select_fault_type_smart_label, R.string.report_fridge_reservation_card_title
        ).map(menu::getString)
        // Compares titles only, in order. menu::getString resolves each resource in the menu
        // activity's context.
        assertEquals(expected, menu.requireViewById<RecyclerView>(R.id.report_rv).rows().map { it.second })
    }

    @Test
    fun aCreditProblemReportReachesTheServerAsATicket() {
        storeReportUser(rule.backend, "TICKET_CREDIT_WALLET")
        val menu = openReportMenu()
        // The first row opens a separate ReportCreditProblemActivity instead of a form in place.
        menu.requireViewById<RecyclerView>(R.id.report_rv).rows().first().first.performClick()
        val started = shadowOf(menu).nextStartedActivity
        assertEquals(ReportCreditProblemActivity::class.java.name, started.component!!.className)

        // The started intent is passed to buildActivity, so the report screen gets the extras the
        // menu put in it.
        val report = Robolectric.buildActivity(ReportCreditProblemActivity::class.java, started).setup().get()
        val kinds = report.requireViewById<RecyclerView>(R.id.report_rv).rows()
        assertEquals(listOf(R.string.online_recharge_issue_title, R.string.vm_recharge_issue_title).map(report::getString), kinds.map { it.second })
        // Index 1 picks the vending-machine recharge issue, following the titles just checked.
        kinds[1].first.performClick()
        idle()
        report.requireViewById<EditText>(R.id.reportCode).setText("AA:BB:CC:DD:EE:FF")
        // The amount is typed as 2.50 and reaches the server as 2.5, as the ticket check below
        // shows.
        report.requireViewById<EditText>(R.id.reportAmount).setText("2.50")
        report.requireViewById<EditText>(R.id.reportNotes).setText("My coins were not credited")
        report.requireViewById<View>(R.id.reportSend).performClick()
        // Sending completes asynchronously, so the test polls for the confirmation rather than
        // idling once.
        waitUntil { "Your report was sent: we will look into it." in dialogTexts() }

        // single() also asserts that exactly one ticket was sent.
        val ticket = rule.backend.tickets.single()
        // User 42 and brand ABC come from the stored user. The type and content code come from the
        // chosen issue. The last three values echo what was typed.
        assertEquals(
            listOf("42", "ABC", "CREDIT", "CREDIT_WALLET", "AA:BB:CC:DD:EE:FF", "2.5", "My coins were not credited"),
            listOf("userId", "walletBrand", "type", "contentCode", "bleAddress", "creditAmount", "contentDescription").map { ticket.get(it).asString }
        )
        // Once a ticket is sent, the wallet reports having ticket history.
        assertTrue(SupportHistoryManager.wallethasTicketHistory())
    }

    @Test
    fun theProblemFieldOffersTheListedKindsAndOtherBringsItsNotice() {
        storeReportUser(rule.backend, "TICKET_CREDIT_WALLET", "TICKET_CREDIT_OTHER_ONLINE")
        val menu = openReportMenu()
        menu.requireViewById<RecyclerView>(R.id.report_rv).rows().first().first.performClick()
        val report = Robolectric.buildActivity(ReportCreditProblemActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        // Tapping the problem field opens a picker dialog.
        report.requireViewById<EditText>(R.id.problemChoosen).performClick()
        idle()

        // Finds the dialog's list by type, searching the decor view's tree depth-first and
        // returning the first RecyclerView found.
        fun View.list(): RecyclerView? = this as? RecyclerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.list() }
        val kinds = latestDialog().window!!.decorView.list()!!.rows()
        // The picker lists both credit kinds plus a trailing Other entry.
        val expected = listOf(R.string.online_recharge_issue_title, R.string.vm_recharge_issue_title, R.string.other_problem_bottom_sheet)
        assertEquals(expected.map(report::getString), kinds.map { it.second })
        // Picking the last entry, Other, copies its title into the field and shows the
        // other_bottom_sheet_dialog notice.
        kinds.last().first.performClick()
        idle()
        assertEquals(report.getString(R.string.other_problem_bottom_sheet), report.requireViewById<EditText>(R.id.problemChoosen).text.toString())
        assertTrue(report.getString(R.string.other_bottom_sheet_dialog) in dialogTexts())
    }

    @Test
    fun anOfficeCoffeeReportCarriesItsAmount() {
        storeReportUser(rule.backend, "TICKET_OCS_PRODUCT_SUPPLY")
        val menu = openReportMenu()
        // single with a predicate picks the office coffee entry by its title, and fails if that
        // entry is missing or repeated.
        menu.requireViewById<RecyclerView>(R.id.report_rv).rows().single { it.second == menu.getString(R.string.ocs_ticket_cell_title) }.first.performClick()
        val report = Robolectric.buildActivity(ReportOcsActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        report.requireViewById<EditText>(R.id.formCode).setText("OCS-7")
        // The amount uses a comma as the decimal separator and still reaches the ticket as 3.4.
        report.requireViewById<EditText>(R.id.formAmount).setText("3,40")
        report.requireViewById<View>(R.id.formSend).performClick()
        waitUntil { "Your report was sent: we will look into it." in dialogTexts() }

        val ticket = rule.backend.tickets.single()
        assertEquals(listOf("OCS", "OCS_PRODUCT_SUPPLY", "3.4"), listOf("type", "contentCode", "creditAmount").map { ticket.get(it).asString })
    }
}
