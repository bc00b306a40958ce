package com.renrafen.vending.repository

import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.persistence.dao.LogDAO
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storeUnsentPurchase
import com.renrafen.vending.storedTransaction
import io.realm.Realm
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrCodeRepositoryTest {
    @get:Rule
    val rule = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
    private val repository = QrCodeRepository(app.smartVendingApi, app.requestHelper)

    @Test
    fun recoveryMarksTheTransactionsSentOnlyWhenTheServerHasThem() = runBlocking {
        storeLoggedUser()
        storeUnsentPurchase("t1", "10.00", "9.00")

        // Before the backend knows user 42, the call returns false and leaves the purchase unsent.
        assertFalse(repository.recoveryTransactions())
        assertEquals(0, storedTransaction("t1").creditSent)

        rule.backend.addUser("42", "ABC", "10.00")
        assertTrue(repository.recoveryTransactions())
        assertEquals(1, storedTransaction("t1").creditSent)
        val logged = Realm.getDefaultInstance().use { realm -> LogDAO.getLogEntries(realm)!!.map { it.eventType } }
        // Each attempt logs its start and then its outcome, in the order the attempts ran.
        assertEquals(listOf("RECOVERY_START", "RECOVERY_ERROR", "RECOVERY_START", "RECOVERY_SUCCESS"), logged)
    }
}
