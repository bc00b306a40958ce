/*
 * Checks how the session event log is uploaded. A logged event is stored locally through LogDAO. A
 * successful send posts it to the server and then deletes it. A failed send leaves it stored and
 * not marked as sending, so a later upload can retry it. Each test reads the stored entries
 * through a Realm instance that use() closes.
 */
package com.renrafen.vending.util.logger

import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.persistence.dao.LogDAO
import com.renrafen.vending.util.logger.logdatamodel.RecoveryErrorData
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsLogTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun theSessionLogReachesTheServerAndIsThenDropped() {
        EventsLog.logEvent(LoggableEvents.Events.RECOVERY_ERROR, RecoveryErrorData(emptyList(), "timeout"))

        EventsLog.sendSessionLogToServer(ApplicationProvider.getApplicationContext())

        val event = rule.backend.sessionLogs.single().getAsJsonArray("logEvents").single().asJsonObject
        assertEquals("RECOVERY_ERROR", event.get("eventType").asString)
        // The event's data object is sent as a JSON string, with the fields of RecoveryErrorData
        // in order.
        assertEquals("{\"transactionToRecover\":[],\"errorCode\":\"timeout\"}", event.get("eventData").asString)
        // After a successful upload, no entries are left in Realm.
        assertEquals(0, Realm.getDefaultInstance().use { LogDAO.getLogEntries(it)!!.size })
    }

    @Test
    fun aFailedUploadKeepsTheEventsForTheNextOne() {
        EventsLog.logEvent(LoggableEvents.Events.RECOVERY_START, emptyMap<String, String>())
        // With the backend shut down, the upload below cannot connect.
        rule.backend.shutdown()

        EventsLog.sendSessionLogToServer(ApplicationProvider.getApplicationContext())

        val entries = Realm.getDefaultInstance().use { LogDAO.getLogEntries(it)!!.toList() }
        assertEquals(1, entries.size)
        // Because the isSending flag is cleared after the failure, the next upload picks up the
        // entry again.
        assertFalse(entries[0].isSending)
    }
}
