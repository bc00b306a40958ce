/*
 * Exercises the QR scanner screen from camera permission handling through each kind of scanned
 * code and where it leads. Each scanner test seeds a user, and often the rule's backend, then
 * builds ScanVendingPointActivity through startScanner. Codes are fed in through scan, which hands
 * a string to ProcessCameraProvider and drains pending work. Results are read from started
 * intents, shown dialogs, the current wallet and the credit stored on the phone and the server.
 * Before each test Lottie loads synchronously and ConnectionUtils is reset, and after each test
 * the camera provider is unbound.
 */
package com.renrafen.vending.ui.scan_vending_point

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.test.core.app.ApplicationProvider
import com.airbnb.lottie.LottieTask
import com.google.gson.JsonObject
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.allowScanning
import com.renrafen.vending.backend.BackendStandIn
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.latestDialog
import com.renrafen.vending.playShownAnimation
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storeScanningUser
import com.renrafen.vending.storeUserWallet
import com.renrafen.vending.storedWallet
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.connection.ConnectionActivity
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.qrcode_payment_confirmation.PaymentConfirmationActivity
import com.renrafen.vending.ui.vm_qr_connection.QrConnectionActivity
import com.renrafen.vending.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ScanVendingPointActivityTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Application-level state such as scanQrCodeUtils lives on this object, so the tests both set
     * it and read it back here.
     */
    private val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()

    @Before
    fun animationsLoadInPlace() {
        // Replaces Lottie's background executor with one that runs each task on the calling
        // thread, so animations are loaded by the time the triggering call returns.
        LottieTask.EXECUTOR = java.util.concurrent.Executor { it.run() }
        // ConnectionUtils is reached without any instance, and getParsedVm is read by a later
        // test, so it is reset before each test to keep one test's machine out of the next.
        ConnectionUtils.resetModel()
    }

    @After
    fun closeCamera() = ProcessCameraProvider.getInstance(app).get().unbindAll()

    /**
     * calledFrom is written before the activity is built, so it is already set when setup drives
     * the lifecycle. idle() then drains what creation queued. The default "HOME" matches what the
     * main page's scan menu records.
     */
    private fun startScanner(calledFrom: String = "HOME"): ScanVendingPointActivity {
        app.scanQrCodeUtils.iscalledFrom = calledFrom
        return Robolectric.buildActivity(ScanVendingPointActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Each call delivers one code and then drains pending work, so callers can assert on the
     * outcome at once or wait for slower results.
     */
    private fun scan(code: String) {
        ProcessCameraProvider.show(code)
        idle()
    }

    @Test
    fun theMainPagesScannerOpensTheCameraOnceItsPermissionsAreGranted() {
        storeLoggedUser()
        val main = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        // Selecting the scan item must start the scanner for a result with request code 135 and
        // record "HOME" as the caller.
        main.onOptionsItemSelected(RoboMenuItem(R.id.menu_scan))
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(135, started.requestCode)
        assertEquals("HOME", app.scanQrCodeUtils.iscalledFrom)
        // The scanner is built from the very intent the main page started, so any extras it
        // carries are kept.
        val activity = Robolectric.buildActivity(ScanVendingPointActivity::class.java, started.intent).setup().get().also { idle() }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The camera stays closed until the permission is granted, even though the activity is
        // fully set up.
        assertFalse(ProcessCameraProvider.isOpen)

        // Scanning is allowed before the granted result is delivered; the camera is expected to
        // open only after both.
        allowScanning()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(ProcessCameraProvider.isOpen)
    }

    @Test
    fun aCameraGrantedInTheAppSettingsOpensWhenTheScannerComesBack() {
        storeLoggedUser()
        app.scanQrCodeUtils.iscalledFrom = "HOME"
        val screen = Robolectric.buildActivity(ScanVendingPointActivity::class.java).setup().also { idle() }
        val request = shadowOf(screen.get()).lastRequestedPermission
        // A denied result must send the user to the app's details page in system settings.
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen.get()).nextStartedActivity.action)

        allowScanning()
        // Walks the activity through leaving for settings and coming back; the return path must
        // find the permission allowed and open the camera.
        screen.pause().stop().restart().start().resume()
        idle()
        assertTrue(ProcessCameraProvider.isOpen)
    }

    @Test
    fun aConnectionCodeSwitchesToTheMachinesWalletThenOpensTheQrConnection() {
        storeLoggedUser(brand = "ABC")
        // Both wallets are stored while ABC is current, so the scan has to switch to XYZ.
        storeUserWallet("ABC", "ABC")
        storeUserWallet("XYZ", "XYZ")
        allowScanning()
        val activity = startScanner()

        scan("CNXYZ1234567*")
        // The wallet switch and the next screen are checked only after the verified animation has
        // been played through.
        playShownAnimation(activity.requireViewById(R.id.codeVerified))
        assertEquals("XYZ", UserWalletDAO.getCurrentWalletBrand())
        // The full scanned code stays in scanQrCodeUtils, and the scanner must finish once
        // QrConnectionActivity is started.
        assertEquals("CNXYZ1234567*", app.scanQrCodeUtils.scannedQrCode)
        assertEquals(QrConnectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aNewBrandsConnectionCodeOpensTheStepOfItsWalletByName() {
        storeLoggedUser(brand = "ABC")
        storeUserWallet("ABC", "ABC")
        // XYZ exists only in the backend's catalogue, with display name "Xyz Refresh"; the user
        // holds no XYZ wallet.
        rule.backend.walletCatalogue["XYZ"] = JsonObject().apply {
            addProperty("walletBrand", "XYZ"); addProperty("walletName", "Xyz Refresh"); addProperty("walletLocalNamePrefix", "XYZ")
        }
        // The saved pattern, ^(ABC|XYZ)$, matches exactly the brands ABC and XYZ.
        SharedPreferenceManager.get().save("LAST_MULTI_WALLET_REGEX", "^(ABC|XYZ)$")
        allowScanning()
        val scanner = startScanner()

        scan("CNXYZ1234567*")
        // The onboarding step starts after asynchronous work, so the test peeks without consuming
        // the intent and only then takes it.
        waitUntil { shadowOf(scanner).peekNextStartedActivity() != null }
        val step = shadowOf(scanner).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, step.component?.className)
        // The intent carries the wallet's catalogue name, not its brand, under WALLET_BRAND.
        assertEquals("Xyz Refresh", step.getStringExtra("WALLET_BRAND"))
    }

    @Test
    fun aGarbledCodeGetsTheAnswerToAnUnknownCodeAndTheScannerReadsOn() {
        storeLoggedUser()
        allowScanning()
        startScanner()
        // Both "A|B" and "|" use the separator yet are refused, and each must show the
        // invalid-code alert.
        for (code in listOf("A|B", "|")) {
            scan(code)
            val answer = latestDialog()
            assertTrue(answer.isShowing)
            assertEquals(app.getString(R.string.qr_code_invalid), answer.findViewById<TextView>(R.id.alert_message_txt)!!.text.toString())
            // The alert is dismissed through its primary button before the next code, so the loop
            // also checks that scanning carries on afterwards.
            answer.findViewById<Button>(R.id.alert_primary_btn)!!.performClick()
        }
    }

    @Test
    fun aMachineCodeIsCheckedThenTheMachineIsReachedByItsType() {
        // The later assertions in this class read user "42" and brand "ABC" from the backend this
        // seeds.
        storeScanningUser(rule.backend)

        startScanner()
        scan("ABC7000001")
        assertTrue(dialogTexts().contains(app.getString(R.string.go_to_home_button)))

        // A new scanner instance is built, so the intent read next comes from it and not from the
        // first.
        val scanner = startScanner()
        scan("ABC7000001*")
        val connection = shadowOf(scanner).nextStartedActivity
        assertEquals(ConnectionActivity::class.java.name, connection.component?.className)

        // ConnectionActivity runs on the intent the scanner produced and finishes by itself;
        // afterwards the parsed machine type must be 7 and the result code 8.
        val micromarket = Robolectric.buildActivity(ConnectionActivity::class.java, connection).setup().get()
        waitUntil { micromarket.isFinishing }
        assertEquals(7, ConnectionUtils.getParsedVm()?.vmType)
        assertEquals(8, shadowOf(micromarket).resultCode)
    }

    @Test
    fun aTopUpCodeRaisesTheServersCreditAndThePhones() {
        storeScanningUser(rule.backend, "10.00")
        // The backend knows "OTABC|42" as an operator transaction for ABC worth 2.50.
        rule.backend.qrCodes["OTABC|42"] = BackendStandIn.QrCode("OPERATOR_TRANSACTION", "ABC", BigDecimal("2.50"))
        startScanner()

        scan("OTABC|42")
        waitUntil { dialogTexts().contains("2.50 added to your credit.") }
        // 10.00 + 2.50 = 12.50 on both sides; compareTo is used because BigDecimal equals would
        // also compare scale.
        assertEquals(0, BigDecimal("12.50").compareTo(storedWallet("ABC").walletCredit))
        assertEquals(0, BigDecimal("12.50").compareTo(rule.backend.users["42"]!!["ABC"]!!.get("walletCredit").asBigDecimal))
    }

    @Test
    fun unknownTopUpAndMicroMarketCodesShowTheServersRefusalAndScanAgain() {
        storeScanningUser(rule.backend)
        startScanner()

        // Neither code is registered in the backend's qrCodes, so both must get the server's
        // refusal text.
        for (code in listOf("OTABC|99", "MKABC|MK9")) {
            // The dialog count is taken before each scan, so the wait ends on a new dialog and not
            // on the one from the previous code.
            val shown = ShadowDialog.getShownDialogs().size
            scan(code)
            waitUntil { ShadowDialog.getShownDialogs().size > shown }
            val refusal = latestDialog().window!!.decorView
            assertEquals("This code is not valid: check it and scan it again.", refusal.requireViewById<TextView>(R.id.message_txt).text.toString())
            assertEquals(app.getString(R.string.qrcode_button_retry), refusal.requireViewById<TextView>(R.id.primary_btn).text.toString())
            refusal.requireViewById<View>(R.id.primary_btn).performClick()
        }
    }

    @Test
    fun aPaymentCodeIsPaidOnceFromItsConfirmationEvenWhenConfirmIsTappedTwice() {
        storeScanningUser(rule.backend, "10.00")
        rule.backend.qrCodes["TPABC|7"] = BackendStandIn.QrCode("TOTEM_PAYMENT", "ABC", BigDecimal("2.50"))
        // The confirmation screen is built directly with the amount and the scanned code, without
        // going through the scanner.
        val intent = Intent(app, PaymentConfirmationActivity::class.java).putExtra("PAYMENT_AMOUNT", 2.5).putExtra("QRCODE_SCANNED", "TPABC|7")
        val confirmation = Robolectric.buildActivity(PaymentConfirmationActivity::class.java, intent).setup().get()

        // Two clicks in a row model a double tap on confirm.
        confirmation.requireViewById<Button>(R.id.confirmBtn).run { performClick(); performClick() }
        waitUntil { confirmation.isFinishing }
        // 10.00 − 2.50 = 7.50; a second charge would leave 5.00, so this proves the payment ran
        // once, on the server and on the phone.
        assertEquals(0, BigDecimal("7.50").compareTo(rule.backend.users["42"]!!["ABC"]!!.get("walletCredit").asBigDecimal))
        assertEquals(0, BigDecimal("7.50").compareTo(storedWallet("ABC").walletCredit))
    }
}
