/*
 * Checks that a recharge the server can find closes the automated credit report with a message
 * naming it. The user is stored with ticket automation and real-time refunds on and a timeout of
 * 30. The fake server holds one 5.00 recharge for ABC. The report screen's first row starts
 * AutomaticReportsActivity, and waitUntil polls the dialogs until the answer shows.
 */
package com.renrafen.vending.ui.automatic_reports

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.rows
import com.renrafen.vending.storeReportUser
import com.renrafen.vending.ui.activity.ReportCreditProblemActivity
import com.renrafen.vending.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutomaticReportsActivityTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun anOnlineRechargeTheServerFindsClosesTheReportWithItsAnswer() {
        storeReportUser(rule.backend) {
            walletTicketAutomationEnabled = true; isWalletOnlineRechargeServiceSupportTicketRealTimeRefund = true; walletTicketAutomationRequestTimeout = 30
        }
        rule.backend.transactions.add(JsonObject().apply {
            addProperty("walletBrand", "ABC"); addProperty("transactionType", "XPAY_CREDIT_CARD_RECHARGE")
            // 600_000 ms puts the recharge ten minutes before the current time.
            addProperty("transactionAmount", "5.00"); addProperty("date", System.currentTimeMillis() - 600_000)
        })
        val report = Robolectric.buildActivity(ReportCreditProblemActivity::class.java).setup().get()
        // The first row is expected to be the online recharge issue, as the REPORT_TYPE assertion
        // confirms.
        report.requireViewById<RecyclerView>(R.id.report_rv).rows().first().first.performClick()
        val started = shadowOf(report).nextStartedActivity
        // The report kind travels as the title string under REPORT_TYPE.
        assertEquals(report.getString(R.string.online_recharge_issue_title), started.getStringExtra("REPORT_TYPE"))

        // Built from the started intent, so REPORT_TYPE reaches the automated check.
        val check = Robolectric.buildActivity(AutomaticReportsActivity::class.java, started).setup().get()
        waitUntil { "Your recharge of 5.00 was credited to your wallet." in dialogTexts() }
        // Once the recharge is found, no fragment is expected in the container. The report then
        // ends on the dialog alone.
        assertNull(check.supportFragmentManager.findFragmentById(R.id.fragmentContainer))
    }
}
