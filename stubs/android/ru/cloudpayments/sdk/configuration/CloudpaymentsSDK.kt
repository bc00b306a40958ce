/*
 * Stand-in for the Cloudpayments SDK (ru.cloudpayments.android:sdk), which the registry doesn't
 * serve: start() opens its payment screen for a result, and that screen answers unpaid (cancelled)
 * at once unless a test sets the card it is paid with (paidWith). A paid answer is RESULT_OK with
 * TransactionId and TransactionStatus Succeeded; Cloudpayments keeps the transaction for the
 * merchant's server.
 */
package ru.cloudpayments.sdk.configuration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.io.Serializable

private const val PAYMENT = "payment"

class PaymentData(val amount: String, val currency: String, val invoiceId: String?, val userId: String?) : Serializable

class PaymentConfiguration(val merchandPublicId: String, val paymentData: PaymentData)

class CloudpaymentsSDK private constructor() {
    enum class IntentKeys { TransactionId, TransactionStatus }

    enum class TransactionStatus { Succeeded, Failed }

    fun start(configuration: PaymentConfiguration, activity: AppCompatActivity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, PaymentActivity::class.java).putExtra(PAYMENT, configuration.paymentData), requestCode)
    }

    companion object {
        private val instance = CloudpaymentsSDK()

        @JvmStatic
        fun getInstance() = instance

        /** The number of the card the next payments are paid with, or null: the user closes the screen unpaid. */
        @JvmField var paidWith: String? = null
        /** The transactions paid (TransactionId -> the payment), which Cloudpayments tells the merchant's server of. */
        @JvmField val paid = mutableMapOf<Long, PaymentData>()
    }
}

/** The SDK's payment screen: the payment is paid with the card set, else not made (cancelled). */
class PaymentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CloudpaymentsSDK.paidWith == null) setResult(RESULT_CANCELED) else {
            val id = CloudpaymentsSDK.paid.size + 1L
            CloudpaymentsSDK.paid[id] = intent.getSerializableExtra(PAYMENT) as PaymentData
            setResult(RESULT_OK, Intent()
                .putExtra(CloudpaymentsSDK.IntentKeys.TransactionId.name, id)
                .putExtra(CloudpaymentsSDK.IntentKeys.TransactionStatus.name, CloudpaymentsSDK.TransactionStatus.Succeeded))
        }
        finish()
    }
}
