/*
 * Checks voucher code redemption through the view model behind the OTP screen against the rule's
 * backend. An unknown code and a registered code are sent in turn, with idle() draining the work
 * after each. The loader event, the server's messages and the wallet credit on both the phone and
 * the server are then checked. The activity is built only so it can be passed to the view model
 * call.
 */
package com.renrafen.vending.ui.otp_foodstamps

import android.content.Intent
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.renrafen.vending.BackendRule
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.idle
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storedWallet
import com.renrafen.vending.ui.otp_foodstamps.load_otp.OtpInsertViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OtpInsertTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun aValidVoucherCodeLoadsTheWalletWhileAnUnknownOneIsRefused() = runBlocking {
        // Phone and server both start at 10.00 for user 42 on brand ABC, so the 5.00 voucher
        // should bring both to 15.00.
        storeLoggedUser("42", "ABC", "10.00")
        rule.backend.addUser("42", "ABC", "10.00")
        rule.backend.servicesBackend.vouchers["ABC123456"] =
            JsonParser.parseString("""{"walletBrand":"ABC","amount":5.00,"voucherOwnerName":"Meal Co"}""").asJsonObject
        val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
        val activity = Robolectric.buildActivity(OtpActivity::class.java, Intent(app, OtpActivity::class.java).putExtra("SERVICE_SELECTED", "ASSIOPAY")).setup().get()
        // Built from the application's factory with empty creation extras rather than through the
        // activity, so the test holds the instance it calls and inspects.
        val viewModel = app.viewModelFactory.create(OtpInsertViewModel::class.java, CreationExtras.Empty)

        viewModel.sendOtpToServer("XYZ000000", activity, "ASSIOPAY", "VERIFY_OTP")
        idle()
        // The unknown code gives Pair(false, false) while the valid one later gives Pair(false,
        // true); the pair is compared whole.
        assertEquals(Pair(false, false), viewModel.showButtonLoader.value!!.contentIfNotHandledOrReturnNull)
        assertEquals("This code is not valid.", viewModel.messageServerResponse)

        viewModel.sendOtpToServer("ABC123456", activity, "ASSIOPAY", "VERIFY_OTP")
        idle()
        assertEquals(Pair(false, true), viewModel.showButtonLoader.value!!.contentIfNotHandledOrReturnNull)
        assertEquals("Meal Co", viewModel.logoDescServerResponse)
        // 10.00 + 5.00 = 15.00; assertEquals on BigDecimal also compares scale, so a stored 15.0
        // would fail here.
        assertEquals(BigDecimal("15.00"), storedWallet().walletCredit)
        assertEquals(BigDecimal("15.00"), rule.backend.users["42"]!!["ABC"]!!.get("walletCredit").asBigDecimal)
    }
}
