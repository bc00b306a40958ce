/*
 * Calls the application's automaticReportsRepository directly inside runBlocking and checks what
 * the fake server receives and returns. One test opens four credit tickets with different flags
 * and expects one content code per call, in call order. The other test seeds a machine and a
 * PagoPA ticket, then reads both back through the repository's parse methods.
 */
package com.renrafen.vending.ui.automatic_reports

import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.renrafen.vending.BackendRule
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.storeReportUser
import com.renrafen.vending.ui.automatic_reports.fault_reports.models.VmFaultModel
import com.renrafen.vending.ui.support_requests_history.models.TicketModel
import com.renrafen.vending.util.network.models.ResultWrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AutomaticReportsRepositoryTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * A getter, so each use reads the repository from the application of the running test.
     */
    private val repository get() = ApplicationProvider.getApplicationContext<SmartVendingApplication>().automaticReportsRepository

    @Test
    fun theProblemTypeFollowsTheReportsKind() = runBlocking {
        storeReportUser(rule.backend)
        val now = Calendar.getInstance()
        // fromOtp=true gives CREDIT_OTP even with fromOnlineRecharge=true. With both flags false,
        // the next call gives CREDIT_OTHER.
        repository.openOtherCreditProblemTicket(1.0, now, "", false, fromOtp = true, forceSend = false, fromOnlineRecharge = true)
        repository.openOtherCreditProblemTicket(1.0, now, "", false, fromOtp = false, forceSend = false, fromOnlineRecharge = false)
        // Without an amount and a product list, this is CREDIT_PRODUCT_DELIVERY. Passing
        // BigDecimal.ONE and an empty product list on the next call gives CREDIT_FRIDGE instead.
        repository.openDispensingCreditProblemTicket(now, "", false, "NOT_DISPENSED", listOf(1L))
        repository.openDispensingCreditProblemTicket(now, "", false, "NOT_DISPENSED", listOf(1L), BigDecimal.ONE, productList = emptyList())
        // The expected order is the call order. Each suspend call above completes before the next
        // one starts.
        assertEquals(
            listOf("CREDIT_OTP", "CREDIT_OTHER", "CREDIT_PRODUCT_DELIVERY", "CREDIT_FRIDGE"),
            rule.backend.tickets.map { it.get("contentCode").asString }
        )
    }

    @Test
    fun listsAreReadAsTheScreensShowThem() = runBlocking {
        storeReportUser(rule.backend)
        rule.backend.vendingMachines["ABC"] = mutableListOf(JsonObject().apply {
            addProperty("vmSerialNumber", "SN-7"); addProperty("vmDescription", "Coffee"); addProperty("vmOfficeCod", "OFF1")
        })
        // The credit is passed as the Double 12.5 and compared below with BigDecimal("12.5").
        // BigDecimal.equals also compares scale, so a value read back as 12.50 would fail.
        repository.openTicketClusteredForPagoPa(orderId = "302000100000009421", deliveryDate = null, creditAmount = 12.5)

        val machines = (repository.getUserVmList() as ResultWrapper.Success).response.vmList!!
        // Only serial, description and office come from the seeded entry. The two remaining fields
        // are expected to be null.
        assertEquals(listOf(VmFaultModel("SN-7", "Coffee", null, "OFF1", null)), repository.parseVmList(machines))
        val tickets = repository.parseTickets((repository.getSupportHistory() as ResultWrapper.Success).response.tickets!!).map { it as TicketModel }
        // Pairs let one assertion check both fields. The only ticket must be PAGOPA and carry the
        // order id as additionalData.
        assertEquals(listOf("PAGOPA" to "302000100000009421"), tickets.map { it.ticketType to it.additionalData })
        assertEquals(BigDecimal("12.5"), tickets.single().ticketCreditAmount)
    }
}
