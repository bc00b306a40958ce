/*
 * Checks the manual insertion path of the scan screen. With three server services and fridge
 * credit support on the wallet, tapping the manual insert button lists cards whose titles are
 * asserted in order. Camera use is allowed before the activity starts. The camera provider is
 * unbound after each test so that camera use ends with the test.
 */
package com.renrafen.vending.ui.insert_manually

import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.allowScanning
import com.renrafen.vending.idle
import com.renrafen.vending.rows
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.scan_vending_point.ScanVendingPointActivity
import com.renrafen.vending.updateWallet
import com.renrafen.vending.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PickManuallyInsertServiceTest {
    @get:Rule
    val rule = BackendRule()

    @After
    fun closeCamera() = ProcessCameraProvider.getInstance(ApplicationProvider.getApplicationContext()).get().unbindAll()

    @Test
    fun manualInsertionListsTheServersServicesThenTheFridgeAndMachineConnections() {
        storeLoggedUser("42", "ABC")
        // Both fields are set on the stored wallet before the scan screen reads it.
        updateWallet { walletLastUpdate = 1; walletHasCreditFridgeSupport = true }
        rule.backend.services["ABC"] = mutableListOf("PAGOPA", "GIFT_CARD", "ADDITIONAL_SERVICES")
        allowScanning()
        val activity = Robolectric.buildActivity(ScanVendingPointActivity::class.java).setup().get()
        idle()

        activity.requireViewById<View>(R.id.manualInsertBtn).performClick()
        // The cards arrive asynchronously, so the test polls until four are present.
        waitUntil { activity.findViewById<RecyclerView>(R.id.cardsList)?.adapter?.itemCount == 4 }

        // Two of the three server services appear, in server order, followed by the two connection
        // entries.
        assertEquals(listOf("PagoPA", "Additional services", "Connect to a fridge", "Connect to a vending machine"),
            activity.requireViewById<RecyclerView>(R.id.cardsList).rows().map { it.second })
    }
}
