/*
 * Stand-in for the Cloudpayments SDK (ru.cloudpayments.android:sdk), which the registry doesn't
 * serve: start() opens its payment screen for a result, and that screen answers unpaid (cancelled)
 * at once. A paid answer is RESULT_OK with TransactionId and TransactionStatus Succeeded.
 */
package ru.cloudpayments.sdk.configuration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class PaymentData(val amount: String, val currency: String, val invoiceId: String?, val userId: String?)

class PaymentConfiguration(val merchandPublicId: String, val paymentData: PaymentData)

class CloudpaymentsSDK private constructor() {
    enum class IntentKeys { TransactionId, TransactionStatus }

    enum class TransactionStatus { Succeeded, Failed }

    fun start(configuration: PaymentConfiguration, activity: AppCompatActivity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, PaymentActivity::class.java), requestCode)
    }

    companion object {
        private val instance = CloudpaymentsSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The SDK's payment screen: the payment is not made (cancelled). */
class PaymentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
