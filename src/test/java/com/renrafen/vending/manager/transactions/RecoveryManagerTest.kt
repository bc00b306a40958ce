package com.renrafen.vending.manager.transactions

import com.renrafen.vending.BackendRule
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storeUnsentPurchase
import com.renrafen.vending.storedTransaction
import com.renrafen.vending.storedWallet
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class RecoveryManagerTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun foregroundRecoverySendsUnsentTransactionsAndTakesTheServersCredit() {
        storeLoggedUser(credit = "10.00")
        rule.backend.addUser("42", "ABC", "10.00")
        storeUnsentPurchase("t1", "10.00", "8.50")

        RecoveryManager.performRecoveryFromBackgroundToForeground()

        val sent = rule.backend.transactions.single()
        assertEquals("PURCHASE", sent.get("transactionType").asString)
        assertEquals("1.50", sent.get("transactionAmount").asString)
        assertEquals("AABBCCDDEEFF", sent.get("bleAddress").asString)
        assertEquals(1, storedTransaction("t1").creditSent)
        assertEquals(BigDecimal("8.50"), storedWallet().walletCredit)

        RecoveryManager.performRecoveryFromBackgroundToForeground()
        assertEquals(1, rule.backend.transactions.size)
    }

    @Test
    fun anErrorAnswerLeavesTheTransactionsUnsent() {
        storeLoggedUser(credit = "10.00")
        storeUnsentPurchase("t1", "10.00", "8.50")

        RecoveryManager.performRecoveryFromBackgroundToForeground()

        assertEquals(0, storedTransaction("t1").creditSent)
        assertEquals(BigDecimal("10.00"), storedWallet().walletCredit)
    }
}
