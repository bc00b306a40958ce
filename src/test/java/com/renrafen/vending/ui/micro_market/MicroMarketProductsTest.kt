/*
 * Follows a micro-market QR code from the main page's scan menu to the cart. The backend maps code
 * MKABC|MK1 to micro market MK1, which has two products. The test opens the scan screen from the
 * menu, shows the code to the camera, plays the verified animation, and hands the scanner's result
 * back to the main page, which starts MicroMarketActivity. There a product is found by name search
 * and added, after which the activity finishes and the server cart holds it.
 */
package com.renrafen.vending.ui.micro_market

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieTask
import com.google.gson.JsonParser
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.backend.BackendStandIn
import com.renrafen.vending.idle
import com.renrafen.vending.idleFor
import com.renrafen.vending.playShownAnimation
import com.renrafen.vending.rows
import com.renrafen.vending.storeScanningUser
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.scan_vending_point.ScanVendingPointActivity
import com.renrafen.vending.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MicroMarketProductsTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun aScannedMicroMarketCodeOpensItsProductsWhichAreSearchedByNameAndOneIsAddedToTheCart() {
        // Lottie tasks run on the calling thread, so animations load synchronously inside the
        // test.
        LottieTask.EXECUTOR = java.util.concurrent.Executor { it.run() }
        storeScanningUser(rule.backend)
        rule.backend.qrCodes["MKABC|MK1"] = BackendStandIn.QrCode("MICRO_MARKET", "ABC", microMarket = "MK1")
        rule.backend.servicesBackend.microMarkets["MK1"] = JsonParser.parseString("""{"microMarketName":"Corner market","products":[
            {"microMarketProdCod":"C1","microMarketProdDes":"Coffee beans","microMarketProdPrice":6.90},
            {"microMarketProdCod":"T1","microMarketProdDes":"Green tea","microMarketProdPrice":3.20}]}""").asJsonObject
        val main = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.menu_scan)
        val scan = shadowOf(main).nextStartedActivityForResult
        // The scan screen is built from the intent the main page started for a result. idle() lets
        // its setup work finish before a code is shown.
        val scanner = Robolectric.buildActivity(ScanVendingPointActivity::class.java, scan.intent).setup().get().also { idle() }
        ProcessCameraProvider.show("MKABC|MK1")
        idle()
        val verified = scanner.requireViewById<LottieAnimationView>(R.id.codeVerified)
        waitUntil { verified.isVisible }
        // Plays the verified animation through so the scanner goes on to set its result.
        playShownAnimation(verified)
        // Releases the camera before leaving the scanner.
        ProcessCameraProvider.getInstance(main).get().unbindAll()
        // Delivers the scanner's result code and intent to the main page as the answer to its scan
        // request. The main page then starts MicroMarketActivity, whose intent is read next.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        val activity = Robolectric.buildActivity(MicroMarketActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // A lambda, so every call looks up the product list view anew.
        val list = { activity.requireViewById<RecyclerView>(R.id.productList) }
        idleFor(1)
        assertEquals("Corner market", activity.requireViewById<Toolbar>(R.id.toolbar).title)
        waitUntil { list().adapter?.itemCount == 2 }
        // "coff" matches Coffee beans and not Green tea, so the search ignores letter case.
        activity.requireViewById<EditText>(R.id.searchEdt).setText("coff")
        waitUntil { list().adapter?.itemCount == 1 }
        val row = list().rows().single()
        assertEquals("Coffee beans", row.second)
        row.first.requireViewById<TextView>(R.id.addProduct).performClick()

        waitUntil { activity.isFinishing }
        // The cart keyed 42/MK1 holds exactly one C1.
        assertEquals(mapOf("C1" to 1), rule.backend.servicesBackend.carts["42/MK1"])
    }
}
