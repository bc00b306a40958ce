/*
 * Checks what starting the application does. An SQLite database named by the db_name string is
 * created first so that onCreate has a file to delete. The test then expects that file gone, one
 * job under the unique work name "CHW" and a default Realm configuration.
 */
package com.renrafen.vending

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartVendingApplicationTest {

    @Test
    fun startEnqueuesTheHookCheckAndDeletesTheOldDatabase() {
        val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
        val oldDatabase = app.getDatabasePath(app.getString(R.string.db_name))
        app.openOrCreateDatabase(oldDatabase.name, 0, null).close()
        assertTrue(oldDatabase.exists())

        app.onCreate()

        assertFalse(oldDatabase.exists())
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CHW").get()
        assertEquals(1, work.size)
        // isFinished is false for enqueued, blocked or running work, so the job is still pending.
        assertFalse(work[0].state.isFinished)
        assertNotNull(Realm.getDefaultConfiguration())
    }
}
