/*
 * Checks that the QR connection screen opens a session on the backend for the machine in the
 * scanned code. The scanned code is placed on the application's scanQrCodeUtils before the
 * activity is built. The test then waits for the connected status text and reads the single
 * session the backend holds.
 */
package com.renrafen.vending.ui.vm_qr_connection

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storeUserWallet
import com.renrafen.vending.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrConnectionActivityTest {
    @get:Rule
    val rule = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()

    @Test
    fun theServerOpensASessionOnTheScannedMachineAndIsToldItsMode() {
        storeLoggedUser(brand = "ABC")
        storeUserWallet("ABC", "ABC")
        rule.backend.addUser("42", "ABC", "5.00")
        // The code is placed before the activity is built, and no intent extra carries it.
        app.scanQrCodeUtils.scannedQrCode = "CNABC2000001*"

        val activity = Robolectric.buildActivity(QrConnectionActivity::class.java).setup().get()
        val status = activity.requireViewById<TextView>(R.id.statusTxt)
        waitUntil { status.text == app.getString(R.string.connection_status_connected) }

        // single() fails unless exactly one session exists; locking on the backend orders this
        // read with any writer that holds the same lock.
        val session = synchronized(rule.backend) { rule.backend.sessions.values.single() }
        // The session name is the scanned code without its leading CN: "CNABC2000001*" gives
        // "ABC2000001*".
        assertEquals("ABC2000001*", session.get("bleName").asString)
        assertEquals("WALLET", session.get("vendMode").asString)
        // Two ways to use the machine are expected in the list.
        assertEquals(2, activity.requireViewById<RecyclerView>(R.id.wayToUseRecycler).adapter!!.itemCount)
    }
}
