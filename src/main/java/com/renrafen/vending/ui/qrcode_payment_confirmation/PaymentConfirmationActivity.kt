/*
 * A confirm tap disables the button, runs pay in lifecycleScope and re-enables the button when pay
 * ends. pay builds the request from RequestHelper's parameters, the user id and the current wallet
 * brand, then calls confirmQrCodePayment through safeApiCall. Only a result of "ok" counts as
 * paid: any returned credit is stored locally before the screen closes. Every other outcome keeps
 * the screen open behind an alert, and cancel closes it without setting a result.
 */
package com.renrafen.vending.ui.qrcode_payment_confirmation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityPaymentConfirmationBinding
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.BaseRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.VerifyQrCodeRequest
import com.renrafen.vending.util.toFormattedAmount
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * Asks to confirm the payment a scanned code asks for (extras PAYMENT_AMOUNT and QRCODE_SCANNED);
 * the wallet pays it on the server. RESULT_OK once paid.
 */
class PaymentConfirmationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPaymentConfirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra gives null and leaves the amount blank. A value of another type makes
        // the cast throw.
        val amount = intent.getSerializableExtra("PAYMENT_AMOUNT") as Double?
        binding.amountTxt.text = amount?.let { BigDecimal(it.toString()).toFormattedAmount() }.orEmpty()
        binding.cancelBtn.setOnClickListener { finish() }
        binding.confirmBtn.setOnClickListener {
            // Together with disabling the button before launch, this stops a second tap from
            // sending a second payment while one is running.
            if (!binding.confirmBtn.isEnabled) return@setOnClickListener
            binding.confirmBtn.isEnabled = false
            lifecycleScope.launch {
                try {
                    pay(intent.getStringExtra("QRCODE_SCANNED").orEmpty())
                } finally {
                    // Re-enabled in finally even if pay throws. After a success the activity is
                    // already finishing.
                    binding.confirmBtn.isEnabled = true
                }
            }
        }
    }

    private suspend fun pay(code: String) {
        val helper = RequestHelper(this)
        val request = VerifyQrCodeRequest(
            helper.composeAppVersionParam(), helper.composeAppKeyParam(), helper.composeAppCrcParam(), helper.composeLanguageParam(),
            helper.composeDeviceIdParam(), helper.composeBrandParam(), helper.composeClientTimestampParam(), UserDAO.getUserId(),
            code, "CONFIRM_PAYMENT", UserWalletDAO.getCurrentWalletBrand()
        )
        val result = BaseRepository().safeApiCall { HttpClientSelector.smartVendingApi.confirmQrCodePayment(request) }
        // Anything other than ResultWrapper.Success leaves response null, which sends it to the
        // error branch.
        val response = (result as? ResultWrapper.Success)?.response
        // Example: result "ok" with walletCredit 12.5 stores credit 12.5, taken through its string
        // form, and closes with RESULT_OK. "ok" with no walletCredit still closes with RESULT_OK.
        if (response?.result == "ok") {
            response.walletCredit?.let { QrCodeRepository(HttpClientSelector.smartVendingApi, helper).updateLocalWalletCredit(BigDecimal(it.toString())) }
            setResult(RESULT_OK)
            finish()
        } else {
            // INSUFFICIENT_CREDIT selects the no-credit message. Every other result, including a
            // failed call, selects the retry message.
            val message = if (response?.result == "INSUFFICIENT_CREDIT") R.string.payment_confirmation_no_credit else R.string.generic_temporary_error_retry
            AlertDialogManager.showNewAlertDialog(this, Alert.Simple(R.string.generic_something_went_wrong_error, message))
        }
    }
}
