/*
 * Runs a CloudPayments top-up for the user's current wallet. It asks the backend for saved
 * one-click cards or for an init token, opens the CloudPayments SDK payment screen, and then
 * finalizes the charged payment with the server. Results go out as event-bus posts for the
 * recharge screen, and a server "ko" reply becomes a dialog whose button finishes the activity.
 * Each step logs analytics events. The object keeps state shared across calls (the selected
 * credit, the current invoice id and a retry counter), so finalizing depends on
 * getOneClickPayments having stored the credit first.
 */
package com.renrafen.vending.manager.payments

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.renrafen.vending.R
import com.renrafen.vending.manager.HttpErrorManager
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.CreateCloudpaymentsOneClickPaymentsEvent
import com.renrafen.vending.manager.eventbus.event.OpenCloudpaymentsClientEvent
import com.renrafen.vending.manager.eventbus.event.ShowAnimationRechargeFragment
import com.renrafen.vending.manager.eventbus.event.ShowCloudpaymentsErrorRechargeFragment
import com.renrafen.vending.manager.eventbus.event.ShowPaymentErrorRechargeFragment
import com.renrafen.vending.manager.eventbus.event.ShowXPayHTTPErrorInCreditRechargeFragment
import com.renrafen.vending.manager.multiwallet.MultiWalletManager
import com.renrafen.vending.model.dto.PaymentMethodCloudpayments
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.LoggableEvents.Events
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentBeginData
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentEndData
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentFinalizeErrorData
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentFinalizeSuccessData
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentResponseData
import com.renrafen.vending.util.network.SmartVendingClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.math.BigDecimal

import ru.cloudpayments.sdk.configuration.CloudpaymentsSDK
import ru.cloudpayments.sdk.configuration.PaymentConfiguration
import ru.cloudpayments.sdk.configuration.PaymentData

/**
 * A singleton, so its fields hold one payment flow at a time; starting a second flow overwrites
 * the credit and invoice id of the first.
 */
object CloudpaymentsManager {

    /**
     * Every request below adds its subscription here, so all of them can be disposed of together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Set only by getOneClickPayments; finalizeCloudpaymentsPayment dereferences it with !!, so
     * finalizing before that call throws a NullPointerException.
     */
    private var mCreditSelected: BigDecimal? = null
    /**
     * Set by initClientToken on an "ok" reply and cleared after a finalize success or a final
     * finalize failure; every log call falls back to "" when it is null.
     */
    private var invoiceId: String? = null
    /**
     * 0 means the next finalize network failure triggers one retry; 1 means a retry is in flight
     * and the next failure is reported.
     */
    private var mFinalizePaymentRetryCounter = 0

    /**
     * These codes are the inputs that resultCodeConverter turns into readable labels.
     */
    const val CANCELLED_RESULT = 0
    const val SUCCESS_RESULT = 2

    /**
     * One-click outcomes use their own codes, distinct from the success and cancel codes above.
     */
    const val SUCCESS_ONECLICK = 5
    const val ERROR_ONECLICK = 6

    // Get active payments via one click
    fun getOneClickPayments(activity: Activity, creditSelected: BigDecimal, context: Context) {
        // Stored before the request so a later finalize can read the amount, even if this request
        // fails.
        this.mCreditSelected = creditSelected
        // Runs on the io scheduler and delivers on the main thread. Only a result of exactly "ok"
        // or "ko" is acted on; any other value does nothing.
        val disposable = SmartVendingClient.getCloudpaymentsOneClickPayment(
            context, UserDAO.getUserId(), MultiWalletManager.getCurrentWalletBrandByUserId(
                UserDAO.getLoggedUserId()
            )
        )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribeOn(Schedulers.io())
            .subscribe(
                { oneClickResponse ->
                    if (oneClickResponse.result == "ok") {
                        // The saved one-click methods are handed to whoever listens on the bus;
                        // this method does not display them itself.
                        BusManager.getInstance().post(
                            CreateCloudpaymentsOneClickPaymentsEvent(
                                oneClickResponse
                            )
                        )
                    } else if (oneClickResponse.result == "ko") {
                        // Posting to the main looper defers the dialog until the current callback
                        // has returned. If the server sent no message, a generic error string is
                        // used instead.
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post {
                            AlertDialogManager.showNewAlertDialog(
                                activity,
                                Alert.AnimatedWithMessage(
                                    R.string.notice_dialog_title,
                                    oneClickResponse.message ?: context.getString(R.string.generic_something_went_wrong_error),
                                    R.raw.alert_dark,
                                    R.string.generic_close,
                                    { activity.finish() },
                                    customTitle = oneClickResponse.title
                                ),
                                oneClickResponse.errorCode
                            )
                        }
                    }
                },
                { error ->
                    if (!HttpErrorManager.handleHttpError(error, context)) {
                        // Reached only when HttpErrorManager did not handle the error. The message
                        // argument is null, so the generic payment-error event is posted, and the
                        // throwable's message is recorded only in the logs.
                        handleError(
                            null,
                            error.message
                        )
                    }
                }
            )
        // The subscription is kept so it can be disposed of later with the others.
        disposables.add(disposable)
    }

    /**
     * Asks the backend for the data needed to open the CloudPayments screen. The userId argument
     * is only forwarded in the bus event; the request itself uses the ids from UserDAO.
     */
    fun initClientToken(
        activity: Activity,
        creditSelected: BigDecimal,
        walletCurrencyCode: String,
        context: Context,
        userId: String
    ) {
        // doOnError runs before the subscriber's error callback, so a failed request shows the
        // no-connection dialog and is also passed to HttpErrorManager or handleError.
        val disposable = SmartVendingClient.cloudpaymentsInit(
            context, UserDAO.getUserId(), MultiWalletManager.getCurrentWalletBrandByUserId(
                UserDAO.getLoggedUserId()
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError { error ->
                error.printStackTrace()
                // This dialog is shown for any error, whatever its type, and closing it finishes
                // the activity.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post {
                    AlertDialogManager.showNewAlertDialog(
                        activity,
                        Alert.AnimatedWithMessage(
                            titleRes = R.string.notice_dialog_title,
                            message = context.getString(R.string.generic_error_retry_no_connection),
                            lottieAnimationRes = R.raw.alert_dark,
                            primaryButtonRes = R.string.generic_close,
                            primaryButtonClick = { activity.finish() }
                        ),
                        null
                    )
                }
            }
            .subscribe(
                { cloudpaymentsInit ->
                    if (cloudpaymentsInit.result == "ok") {
                        // Stored so that the finalize and error logs can refer to this invoice
                        // later.
                        invoiceId = cloudpaymentsInit.invoiceId
                        // use() closes the Realm instance after the begin event is logged. The
                        // logged values are the current wallet credit before top-up and the credit
                        // chosen for this payment.
                        Realm.getDefaultInstance().use { realm ->
                            val wallet = UserWalletDAO.getCurrentWallet(realm)
                            // The payment provider is labelled "CLOUD_PAYMENTS" in this event,
                            // while the other events use "CLOUDPAYMENTS".
                            EventsLog.logEvent(
                                Events.ONLINE_PAYMENT_BEGIN, OnlinePaymentBeginData(
                                    UserWalletDAO.getCurrentWalletBrand(),
                                    wallet.walletCredit.toFloat(),
                                    creditSelected.toFloat(),
                                    cloudpaymentsInit.invoiceId ?: "",
                                    "CLOUD_PAYMENTS"
                                )
                            )
                        }
                        // Logs the invoice id read back from the field that was just set, together
                        // with the public id returned by the server.
                        EventsLog.logEvent(
                            Events.ONLINE_PAYMENT_RESPONSE, OnlinePaymentResponseData(
                                invoiceId ?: "",
                                cloudpaymentsInit.merchandPublicId,
                                "CLOUDPAYMENTS"
                            )
                        )
                        // Carries the init response together with the amount, currency and user
                        // id, so a listener has everything openPaymentUI needs.
                        BusManager.getInstance().post(
                            OpenCloudpaymentsClientEvent(
                                cloudpaymentsInit,
                                creditSelected,
                                walletCurrencyCode,
                                userId
                            )
                        )
                    } else if (cloudpaymentsInit.result == "ko") {
                        // Handles a "ko" reply in the same way as in getOneClickPayments: it shows
                        // the server's message and title, or falls back to a generic text.
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post {
                            AlertDialogManager.showNewAlertDialog(
                                activity,
                                Alert.AnimatedWithMessage(
                                    R.string.notice_dialog_title,
                                    cloudpaymentsInit.message ?: context.getString(R.string.generic_something_went_wrong_error),
                                    R.raw.alert_dark,
                                    R.string.generic_close,
                                    { activity.finish() },
                                    customTitle = cloudpaymentsInit.title
                                ),
                                cloudpaymentsInit.errorCode
                            )
                        }
                    }
                },
                { error ->
                if (!HttpErrorManager.handleHttpError(error, context)) {
                    // Reached only when HttpErrorManager leaves the error unhandled; it reports
                    // the generic payment error and logs the throwable's message.
                    handleError(
                        null,
                        error.message
                    )
                }
            }
            )
        // The subscription is kept so it can be disposed of later with the others.
        disposables.add(disposable)
    }

    /**
     * Removes a saved card by its token. A success is ignored, and a failure is passed only to
     * HttpErrorManager, whose return value is not checked.
     */
    fun deleteCloudpaymentsOneClick(
        context: Context,
        paymentMethodCloudpayments: PaymentMethodCloudpayments
    ) {
        val disposable = SmartVendingClient.deleteCloudpaymentsOneClick(
            context, UserDAO.getUserId(), MultiWalletManager.getCurrentWalletBrandByUserId(
                UserDAO.getLoggedUserId()
            ),
            paymentMethodCloudpayments.token
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {},
                { error ->
                    error.printStackTrace()
                    // No dialog or bus event is produced here, so an unhandled error is only
                    // printed.
                    HttpErrorManager.handleHttpError(error, context)
                }
            )
        // The subscription is kept so it can be disposed of later with the others.
        disposables.add(disposable)
    }

    // Finalize payment token and update the wallet credit
    fun finalizeCloudpaymentsPayment(
        activity: Activity,
        token: String?,
        transactionId: Long?,
        currency: String,
        walletCredit: BigDecimal,
        walletBrand: String,
        oneClickPaymentsInvoiceId: String?
    ) {
        // Sends the amount stored in mCreditSelected, not the walletCredit parameter. walletCredit
        // and walletBrand are used only to repeat this same call when retrying.
        val disposable = SmartVendingClient.finalizeCloudPayment(
            activity, UserDAO.getUserId(), MultiWalletManager.getCurrentWalletBrandByUserId(
                UserDAO.getLoggedUserId()
            ),
            token,
            transactionId,
            mCreditSelected!!,
            currency,
            oneClickPaymentsInvoiceId
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnError { error ->
                error.printStackTrace()
            }
            .subscribe(
                { finalizeResponse ->
                    mFinalizePaymentRetryCounter = 0
                    // Status code 3: the transaction has been charged
                    if (finalizeResponse.statusCode == 3) {
                        // Status code 3 is checked before result, so a charged transaction counts
                        // as success whatever result says.
                        EventsLog.logEvent(
                            Events.ONLINE_PAYMENT_FINALIZE_SUCCESS, OnlinePaymentFinalizeSuccessData(
                                invoiceId ?: "",
                                "CLOUDPAYMENTS"
                            )
                        )
                        // A missing walletCredit in the reply is stored as 0.0. This step logs the
                        // end event and records the transaction before the success animation is
                        // posted.
                        handleApprovedCloudpaymentsPayment(
                            activity,
                            finalizeResponse.invoiceId,
                            mCreditSelected!!,
                            finalizeResponse.walletCredit ?: 0.0
                        )
                        // Cleared so that logs from a later failure in this flow do not reuse the
                        // finished invoice.
                        invoiceId = null
                        // Asks the recharge screen to show its success animation.
                        BusManager.getInstance().post(
                            ShowAnimationRechargeFragment()
                        )
                    } else if (finalizeResponse.result.equals("ko", ignoreCase = false)) {
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post {
                            // Shows the server's message and title, or a generic text, and
                            // finishes the activity when closed.
                            AlertDialogManager.showNewAlertDialog(
                                activity,
                                Alert.AnimatedWithMessage(
                                    R.string.notice_dialog_title,
                                    finalizeResponse.message ?: activity.getString(R.string.generic_something_went_wrong_error),
                                    R.raw.alert_dark,
                                    R.string.generic_close,
                                    { activity.finish() },
                                    customTitle = finalizeResponse.title
                                ),
                                finalizeResponse.errorCode
                            )
                        }
                    } else {
                        // Any other reply is reported using its description. A non-empty
                        // description yields the Cloudpayments-specific error event; otherwise the
                        // generic one is posted.
                        handleError(
                            finalizeResponse.description,
                            null
                        )
                    }
                },
                { error ->
                    if (!HttpErrorManager.handleHttpError(error, activity)) {
                        // Example: the first network failure sees 0, starts one identical retry
                        // and then sets the counter to 1. If that retry also fails, it sees 1 and
                        // reports the error. If the retry succeeds, the success branch resets the
                        // counter to 0.
                        if (mFinalizePaymentRetryCounter == 0) {
                            // Repeats the call with the same arguments.
                            this.finalizeCloudpaymentsPayment(
                                activity,
                                token,
                                transactionId,
                                currency,
                                walletCredit,
                                walletBrand,
                                oneClickPaymentsInvoiceId
                            )
                            // Raised after the retry is started, so the retry's own failure takes
                            // the else branch.
                            mFinalizePaymentRetryCounter++
                        } else {
                            // Reset so that the next finalize attempt again gets one retry.
                            mFinalizePaymentRetryCounter = 0
                            // toLong drops any fraction; for example, a selected credit of 150.75
                            // is reported as 150.
                            handleFinalizeError(error.message, mCreditSelected!!.toLong(), invoiceId ?: "")
                            // The invoice is cleared after handleFinalizeError has read it for its
                            // logs.
                            invoiceId = null
                            // Besides the bus event from handleFinalizeError, the user sees a
                            // no-connection dialog that finishes the activity.
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post {
                                AlertDialogManager.showNewAlertDialog(
                                    activity,
                                    Alert.AnimatedWithMessage(
                                        titleRes = R.string.notice_dialog_title,
                                        message = activity.getString(R.string.generic_error_retry_no_connection),
                                        lottieAnimationRes = R.raw.alert_dark,
                                        primaryButtonRes = R.string.generic_close,
                                        primaryButtonClick = { activity.finish() }
                                    ),
                                    null
                                )
                            }
                        }
                    }
                }
            )
        disposables.add(disposable)
    }

    // Open the Cloudpayments payment screen
    fun openPaymentUI(
        activity: FragmentActivity,
        requestCode: Int,
        merchandPublicId: String,
        amount: BigDecimal,
        currency: String,
        invoiceId: String,
        userId: String,
        disableGPay: Boolean
    ) {
        // The amount is passed as the BigDecimal's string form; for example, 500.00 is sent as
        // "500.00".
        val paymentData = PaymentData(
            amount = amount.toString(),
            currency = currency,
            invoiceId = invoiceId,
            userId = userId
        )

        // The public id is the one returned by the init request, passed through here by the
        // caller.
        val paymentConfiguration = PaymentConfiguration(
            merchandPublicId = merchandPublicId,
            paymentData = paymentData
        )

        val cpSDK = CloudpaymentsSDK.getInstance()
        cpSDK.start(
            paymentConfiguration,
            activity as AppCompatActivity,
            requestCode
        )
    }

    /**
     * message selects which bus event is posted, while commErrorMsg is used only for the logs.
     * Callers pass either a server description or null for message.
     */
    private fun handleError(message: String?, commErrorMsg: String?) {
        // A null or empty message falls back to the generic payment-error event.
        if (message != null && message.isNotEmpty()) {
            BusManager.getInstance().post(
                ShowCloudpaymentsErrorRechargeFragment(
                    message
                )
            )
        } else {
            BusManager.getInstance().post(
                ShowPaymentErrorRechargeFragment()
            )
        }
        // Uses the invoiceId field, which is "" when it was cleared or never set.
        EventsLog.logEvent(
            Events.ONLINE_PAYMENT_FINALIZE_ERROR, OnlinePaymentFinalizeErrorData(
                invoiceId ?: "",
                "CLOUDPAYMENTS", commErrorMsg ?: ""
            )
        )

        // Logs the end of the payment with status 0 and the current wallet credit. mCreditSelected
        // may be null here, and it is passed through as a null amount.
        Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)
            EventsLog.logEvent(
                Events.ONLINE_PAYMENT_END, OnlinePaymentEndData(
                    wallet.walletBrand,
                    wallet.walletCredit.toFloat(),
                    mCreditSelected?.toFloat(),
                    invoiceId ?: "",
                    0,
                    commErrorMsg,
                    "CLOUDPAYMENTS"
                )
            )
        }
    }

    /**
     * The invoiceId parameter has the same name as the field. The finalize-error log reads the
     * field through this.invoiceId, while the bus event and the end log use the parameter.
     */
    private fun handleFinalizeError(errMsg: String?, amount: Long, invoiceId: String) {
        // Gives the recharge screen the truncated amount and the invoice, so it can show the HTTP
        // failure for this payment.
        BusManager.getInstance().post(
            ShowXPayHTTPErrorInCreditRechargeFragment(
                amount, invoiceId
            )
        )
        // The caller passes the field's value and clears the field only after this method returns,
        // so both ids match here.
        EventsLog.logEvent(
            Events.ONLINE_PAYMENT_FINALIZE_ERROR, OnlinePaymentFinalizeErrorData(
                this.invoiceId ?: "",
                "CLOUDPAYMENTS", errMsg ?: ""
            )
        )

        // The end event carries status 0 and the error message, as in handleError.
        Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)
            EventsLog.logEvent(
                Events.ONLINE_PAYMENT_END, OnlinePaymentEndData(
                    wallet.walletBrand,
                    wallet.walletCredit.toFloat(),
                    mCreditSelected?.toFloat(),
                    invoiceId,
                    0,
                    errMsg,
                    "CLOUDPAYMENTS"
                )
            )
        }
    }

    /**
     * Logs a successful end with status -1, then records the transaction locally. The amount comes
     * from the caller, not from mCreditSelected.
     */
    private fun handleApprovedCloudpaymentsPayment(context: Context, invoiceId: String?, creditAmount: BigDecimal, walletCredit: Double?) {
        // The Realm instance is closed before insertCloudpaymentsTransaction runs, so that method
        // must obtain its own Realm instance.
        Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)
            // The end event is skipped when there is no current wallet.
            wallet?.let {
                EventsLog.logEvent(
                    Events.ONLINE_PAYMENT_END, OnlinePaymentEndData(
                        it.walletBrand,
                        it.walletCredit.toFloat(),
                        creditAmount.toFloat(),
                        invoiceId ?: "",
                        -1,
                        null,
                        "CLOUDPAYMENTS"
                    )
                )
            }
        }
        // Saves the credited amount, the invoice id and the server's new wallet credit; the credit
        // is 0.0 when the server omitted it.
        UserDAO.insertCloudpaymentsTransaction(context, creditAmount, invoiceId, walletCredit)
    }

    /**
     * Turns a result code into a label. For example, 5 becomes "ONECLICK SUCCESS", 3 (the finalize
     * "charged" status) becomes "FINALIZE SUCCESS", and null or any unknown code becomes "".
     */
    fun resultCodeConverter(resultCode: Int?): String{
        return when (resultCode){
            SUCCESS_RESULT -> {
                "SUCCESS"
            }
            CANCELLED_RESULT -> {
                "CANCELLED"
            }
            SUCCESS_ONECLICK -> {
                "ONECLICK SUCCESS"
            }
            ERROR_ONECLICK -> {
                "ONECLICK CANCELLED"
            }
            // 3 has no named constant; it matches the statusCode that finalizeCloudpaymentsPayment
            // treats as charged.
            3 -> {
                "FINALIZE SUCCESS"
            }
            else -> {
                ""
            }
        }
    }
}
