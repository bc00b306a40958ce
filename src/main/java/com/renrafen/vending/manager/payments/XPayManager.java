/*
 * Runs the app's online wallet recharge through an XPay gateway, with separate init and finalize
 * calls for the Gpay and Satispay flows. Each server call goes through SmartVendingClient as an
 * RxJava stream that does its work on the io scheduler and delivers results on the main thread.
 * Results reach the screens as BusManager events or alert dialogs. getPaymentsMethod or
 * initClientToken must run before callXpayInit succeeds, because they set mCreditSelected and the
 * begin log reads it. The finalizePayment variants add a transaction to mPendingTransactions and
 * store lastXPayFinalizeData before callFinalizePayment, whose callbacks take that queue head and
 * may resend from that record.
 */
package com.renrafen.vending.manager.payments;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrafen.vending.R;
import com.renrafen.vending.SmartVendingApplication;
import com.renrafen.vending.manager.HttpErrorManager;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.CreateXpayOneClickPaymentsEvent;
import com.renrafen.vending.manager.eventbus.event.GenericRechargeErrorEvent;
import com.renrafen.vending.manager.eventbus.event.HandleProgressBarInCreditRechargeFragment;
import com.renrafen.vending.manager.eventbus.event.LoadingAnimation;
import com.renrafen.vending.manager.eventbus.event.OpenXpayFirstPaymentEvent;
import com.renrafen.vending.manager.eventbus.event.OpenXpayOneClickClientEvent;
import com.renrafen.vending.manager.eventbus.event.PenPaymentErrorAlert;
import com.renrafen.vending.manager.eventbus.event.SetTextMessageInCreditRechargeFragment;
import com.renrafen.vending.manager.eventbus.event.ShowAnimationRechargeFragment;
import com.renrafen.vending.manager.eventbus.event.ShowPaymentErrorRechargeFragment;
import com.renrafen.vending.manager.eventbus.event.ShowXPayErrorInCreditRechargeFragment;
import com.renrafen.vending.manager.eventbus.event.ShowXPayHTTPErrorInCreditRechargeFragment;
import com.renrafen.vending.manager.eventbus.event.StartGpayPaymentProcessEvent;
import com.renrafen.vending.manager.eventbus.event.StartSatispayPaymentProcessEvent;
import com.renrafen.vending.manager.multiwallet.MultiWalletManager;
import com.renrafen.vending.manager.network.http.messages.VolleyRequestFailed;
import com.renrafen.vending.manager.network.http.messages.VolleyRequestSuccess;
import com.renrafen.vending.model.XPayTransactionModel;
import com.renrafen.vending.model.dto.PaymentMethodXpay;
import com.renrafen.vending.model.dto.XPayInitResponse;
import com.renrafen.vending.model.type.ServiceListType;
import com.renrafen.vending.model.type.TypeTransaction;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.persistence.entity.WalletServicePriorityItemsRealmEntity;
import com.renrafen.vending.persistence.realm.RealmManager;
import com.renrafen.vending.ui.utils.Alert;
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager;
import com.renrafen.vending.util.NetworkConnectionMonitor;
import com.renrafen.vending.util.logger.EventsLog;
import com.renrafen.vending.util.logger.LoggableEvents;
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentBeginData;
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentEndData;
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentFinalizeData;
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentFinalizeErrorData;
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentFinalizeSuccessData;
import com.renrafen.vending.util.logger.logdatamodel.PaypalFee;
import com.renrafen.vending.util.network.SmartVendingClient;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import it.evroza.xpay.Models.WebApi.Requests.FrontOffice.ApiFrontOfficeQPRequest;
import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse;
import it.evroza.xpay.Utils.Exceptions.MacException;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

/**
 * A single shared instance keeps the payment state between calls: the selected credit, the pending
 * finalize queue, the retry counter and the last finalize parameters.
 */
public class XPayManager {

    /**
     * checkXPayError matches these eight codes. A finalize response carrying any of them goes to
     * handleXpayConnectionError, not to the per-code error branch.
     */
    public static final String MAC_ERROR = "3";
    public static final String JSON_FIELD_ERROR = "1";
    public static final String AMOUNT_CODE_ERROR = "1000";
    public static final String ALIAS_ERROR = "50";
    public static final String JSON_WITHOUT_MAC_ERROR = "4";
    public static final String GENERIC_ERROR = "97";
    public static final String TIMEOUT_ERROR = "5";
    public static final String INTERNAL_ERROR = "100";
    /**
     * Matched case-sensitively against finalize results, while callXpayInit compares its own
     * result to "ok" ignoring case.
     */
    private static final String OK = "OK";

    private static final String TAG = "XPayManager";
    /**
     * volatile makes the double-checked read in getInstance see a fully built instance when
     * another thread created it.
     */
    private static volatile XPayManager instance;
    /**
     * Comes from the first getInstance call; later calls pass contexts that are ignored. Used to
     * store approved payments and for one-click deletion.
     */
    private final Context mContext;
    /**
     * Written by getPaymentsMethod, initClientToken and setmCreditSelected. callXpayInit calls
     * floatValue on it for the begin log, so it must be non-null once init returns "ok".
     */
    private BigDecimal mCreditSelected;
    /**
     * Static and overwritten by each successful payment-method fetch. A null flag in the response
     * sets it to false.
     */
    public static boolean hasGooglePay = false;
    /**
     * Changed only when a current wallet with a priority list exists; otherwise it keeps whatever
     * value it had before.
     */
    public static boolean hasSatispay = false;
    /**
     * 0 means no resend has gone out for the current finalize yet. Each finalizePayment variant
     * resets it, and so do the offline path and the give-up path in callFinalizePayment.
     */
    private int mFinalizePaymentRetryCounter = 0;
    /**
     * FIFO of pending transactions, each waiting for a finalize answer. finalizePayment adds at
     * the tail, and each handled response polls one entry from the head. If a response arrives
     * while it is empty, nothing is shown or logged for it.
     */
    private final LinkedList<XPayTransactionModel> mPendingTransactions = new LinkedList<>();

    /**
     * Compared ignoring case with the response brand in getPaymentMethodsIdentifierFromXpay to
     * choose the "mail" extra over "pan".
     */
    public String PAYPAL = "PAYPAL";
    /**
     * CONFIRM and CANCEL are the action labels recorded in PaypalFee events when the user answers
     * the init notice dialog.
     */
    public String CONFIRM = "CONFIRM";
    public String CANCEL = "CANCEL";

    private XPayManager(Context context) {
        mContext = context;
        BusManager.getInstance().register(this);
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists. The check
     * inside the lock stops two racing threads from each building an instance.
     */
    public static XPayManager getInstance(Context context) {
        if (instance != null)
            return instance;

        synchronized (XPayManager.class) {
            if (instance == null)
                instance = new XPayManager(context);
        }
        return instance;
    }

    /**
     * Stores the chosen credit first, so a later init can log it, then loads the saved payment
     * methods.
     */
    public void getPaymentsMethod(BigDecimal croditSelected, Activity activity){
        mCreditSelected = croditSelected;
        getXpayOneClickPayments(activity);
    }


    /**
     * When offline, shows a full-screen error whose retry button calls this method again with the
     * same activity. When online, fetches the one-click methods, updates the two static capability
     * flags and posts the whole response for the screen to build its list.
     */
    private void getXpayOneClickPayments(Activity activity) {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                    activity,
                    R.string.generic_something_went_wrong_error,
                    activity.getString(R.string.no_connection_alert_desc),
                    R.string.retry,
                    () -> {
                        getXpayOneClickPayments(activity);
                        return Unit.INSTANCE;
                    }, null, null,null,null
            );
        } else {
            // subscribeOn runs the request on the io scheduler and observeOn delivers the
            // callbacks on the main thread. The loading animation is shown on subscribe and hidden
            // when the stream ends.
            disposables.add(SmartVendingClient.INSTANCE.getXpayOneClickPayments(activity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposale -> BusManager.getInstance().post(new LoadingAnimation(true)))
                    .doOnTerminate(() -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .doOnError(throwable -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .subscribe(
                            xpayPaymentsMethodResponse -> {
                                // Treats a missing flag as disabled, so a response without it
                                // turns off a previously true value.
                                if (xpayPaymentsMethodResponse.getHasGpayEnabled() != null) {
                                    hasGooglePay = xpayPaymentsMethodResponse.getHasGpayEnabled();
                                }else{
                                    hasGooglePay = false;
                                }
                                // try-with-resources closes this Realm after the wallet check, so
                                // the wallet is not read after this block.
                                try (Realm realm = Realm.getDefaultInstance()) {
                                    WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
                                    if (wallet != null) {
                                        if (wallet.getWalletServicePriorityItems() != null) {
                                            List<WalletServicePriorityItemsRealmEntity> list = wallet.getWalletServicePriorityItems();
                                            // Satispay counts as available when any priority
                                            // item's service type equals the SATISPAY enum name,
                                            // for example a list of two items where the second is
                                            // SATISPAY.
                                            if (list.stream().anyMatch(item -> item.getServiceType().equals(ServiceListType.SATISPAY.name()))) {
                                                hasSatispay = true;
                                            } else {
                                                hasSatispay = false;
                                            }
                                        }
                                    }
                                }
                                // The event carries the full response, and it is posted after both
                                // flags are updated, so subscribers that read them see the new
                                // values.
                                new Handler(Looper.getMainLooper()).post(
                                        () -> BusManager.getInstance().post(new CreateXpayOneClickPaymentsEvent(xpayPaymentsMethodResponse)));
                            },
                            throwable -> new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new ShowPaymentErrorRechargeFragment()))
                    )
            );
        }
    }

    /**
     * Records the credit for the begin log before init, then starts the same init call that the
     * offline retry repeats.
     */
    public void initClientToken(BigDecimal croditSelected, String amount, Activity activity, String one_click_contractNumber) {
        mCreditSelected = croditSelected;
        callXpayInit(amount,activity, one_click_contractNumber);
    }

    /**
     * Starts an XPay payment for the given amount. An "ok" result, matched ignoring case, updates
     * the wallet flag, logs the begin event, then either asks the user to confirm the server
     * message or opens the payment screen at once. A "ko" result shows the server message and
     * closes the activity. Any other result does nothing.
     */
    private void callXpayInit(String amount, Activity activity, String one_click_contractNumber) {

        if (!NetworkConnectionMonitor.Network.isConnected()) {
            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                    activity,
                    R.string.generic_something_went_wrong_error,
                    activity.getString(R.string.no_connection_alert_desc),
                    R.string.retry,
                    () -> {
                        callXpayInit(amount,activity, one_click_contractNumber);
                        return Unit.INSTANCE;
                    }, null, null,null,null
            );
        } else {
            disposables.add(SmartVendingClient.INSTANCE.initXpayPayment(activity, amount,null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposale -> BusManager.getInstance().post(new LoadingAnimation(true)))
                    .doOnTerminate(() -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .doOnError(throwable -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .subscribe(
                            xPayInitResponse -> {
                                // getResult must be non-null here, because equalsIgnoreCase is
                                // called on it.
                                if (xPayInitResponse.getResult().equalsIgnoreCase("ok")) {
                                    try (Realm realm = Realm.getDefaultInstance()) {

                                        WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
                                        // Saves the server's notification flag on the wallet. When
                                        // it is true, the finalizePayment variants later do
                                        // nothing, so no finalize request is sent from this app.
                                        updateCurrentWalletXpayNotificationFlag(xPayInitResponse.isxPayWorksWithNotification());
                                        // Reads the wallet's credit, so a current wallet must
                                        // exist here. The selected credit from initClientToken is
                                        // logged next to the order number returned by init.
                                        EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_BEGIN,
                                                new OnlinePaymentBeginData(UserWalletDAO.getCurrentWalletBrand(), wallet.getWalletCredit().floatValue(), this.mCreditSelected.floatValue(), xPayInitResponse.getOrderNumber(), "XPAY"));
                                        // A non-null message means the user must accept it before
                                        // paying. Confirm opens the payment screen, and cancel
                                        // closes the activity.
                                        if (xPayInitResponse.getMessage() != null) {
                                            new Handler(Looper.getMainLooper()).post(
                                                    () -> AlertDialogManager.INSTANCE.showNewAlertDialog(
                                                            activity,
                                                            new Alert.AnimatedWithMessage(
                                                                    R.string.notice_dialog_title,
                                                                    xPayInitResponse.getMessage(),
                                                                    R.raw.alert_dark,
                                                                    R.string.generic_confirm_button,
                                                                    () -> {
                                                                        // The confirm choice is added to the session events,
                                                                        // and the whole list is sent. A send that succeeds
                                                                        // clears the list. A failed send, or no network,
                                                                        // logs the choice through logEvent.
                                                                        CompositeDisposable sendPayPalStateDisposable = new CompositeDisposable();
                                                                        EventsLog.INSTANCE.getSessionEvents().add(
                                                                                EventsLog.INSTANCE.eventModelSessionAdapter(LoggableEvents.Events.PAYPAL_FEE.toString(),
                                                                                        new PaypalFee(CONFIRM, one_click_contractNumber, UserWalletDAO.getCurrentWalletBrand())));
                                                                        // Checked at tap time, not at init time, because the
                                                                        // dialog can stay open while the connection changes.
                                                                        if (NetworkConnectionMonitor.Network.isConnected()) {
                                                                            sendPayPalStateDisposable.add(SmartVendingClient.INSTANCE.sendLogEvents(SmartVendingApplication.appContext, EventsLog.INSTANCE.getSessionEvents(), false)
                                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                                    .subscribeOn(Schedulers.io())
                                                                                    .doOnSubscribe(disposable -> {
                                                                                    })
                                                                                    .subscribe(
                                                                                            () -> {
                                                                                                EventsLog.INSTANCE.getSessionEvents().clear();
                                                                                            },
                                                                                            throwable -> {
                                                                                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.PAYPAL_FEE,
                                                                                                        new PaypalFee(CONFIRM, one_click_contractNumber, UserWalletDAO.getCurrentWalletBrand()));
                                                                                            }
                                                                                    ));
                                                                        } else {
                                                                            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.PAYPAL_FEE,
                                                                                    new PaypalFee(CONFIRM, one_click_contractNumber, UserWalletDAO.getCurrentWalletBrand()));
                                                                        }
                                                                        // All four init fields present selects the one-click
                                                                        // client; any missing or empty field falls back to
                                                                        // the first-payment flow.
                                                                        if (checkXpayParams(xPayInitResponse)) {
                                                                            BusManager.getInstance().post(new OpenXpayOneClickClientEvent(xPayInitResponse));
                                                                        } else {
                                                                            BusManager.getInstance().post(new OpenXpayFirstPaymentEvent(xPayInitResponse));
                                                                        }
                                                                        return Unit.INSTANCE;
                                                                    },
                                                                    R.string.generic_cancel,
                                                                    () -> {
                                                                        // Logs the cancel choice the same way as confirm:
                                                                        // added to the session list, then either sent and
                                                                        // cleared, or logged when offline or when the send
                                                                        // fails.
                                                                        CompositeDisposable sendPayPalStateDisposable = new CompositeDisposable();
                                                                        EventsLog.INSTANCE.getSessionEvents().add(
                                                                                EventsLog.INSTANCE.eventModelSessionAdapter(LoggableEvents.Events.PAYPAL_FEE.toString(),
                                                                                        new PaypalFee(CANCEL, one_click_contractNumber, UserWalletDAO.getCurrentWalletBrand())));
                                                                        if (NetworkConnectionMonitor.Network.isConnected()) {
                                                                            sendPayPalStateDisposable.add(SmartVendingClient.INSTANCE.sendLogEvents(SmartVendingApplication.appContext, EventsLog.INSTANCE.getSessionEvents(), false)
                                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                                    .subscribeOn(Schedulers.io())
                                                                                    .doOnSubscribe(disposable -> {
                                                                                    })
                                                                                    .subscribe(
                                                                                            () -> {
                                                                                                EventsLog.INSTANCE.getSessionEvents().clear();
                                                                                            },
                                                                                            throwable -> {
                                                                                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.PAYPAL_FEE,
                                                                                                        new PaypalFee(CANCEL, one_click_contractNumber, UserWalletDAO.getCurrentWalletBrand()));
                                                                                            }
                                                                                    ));
                                                                        } else {
                                                                            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.PAYPAL_FEE,
                                                                                    new PaypalFee(CANCEL, one_click_contractNumber, UserWalletDAO.getCurrentWalletBrand()));
                                                                        }
                                                                        // Closes the activity with result code 2, the same
                                                                        // code the "ko" dialog sets, so the caller sees both
                                                                        // exits alike.
                                                                        activity.setResult(2);
                                                                        activity.finish();
                                                                        return Unit.INSTANCE;
                                                                    },
                                                                    null,
                                                                    xPayInitResponse.getTitle()
                                                            ),
                                                            null)
                                            );
                                        } else {
                                            //No fee
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                // Without a message there is no dialog, and the
                                                // routing is the same as the confirm button's:
                                                // one-click when checkXpayParams passes, otherwise
                                                // first payment.
                                                if (checkXpayParams(xPayInitResponse)) {
                                                    BusManager.getInstance().post(new OpenXpayOneClickClientEvent(xPayInitResponse));
                                                } else {
                                                    BusManager.getInstance().post(new OpenXpayFirstPaymentEvent(xPayInitResponse));
                                                }
                                            });
                                        }
                                    }
                                } else if (xPayInitResponse.getResult().equalsIgnoreCase("ko")) {
                                    // Shows the server's title, message and error code. Its close
                                    // button sets result 2 and finishes the activity.
                                    new Handler(Looper.getMainLooper()).post(
                                            () -> AlertDialogManager.INSTANCE.showNewAlertDialog(
                                                    activity,
                                                    new Alert.SimpleWithMessage(
                                                            R.string.notice_dialog_title,
                                                            xPayInitResponse.getMessage(),
                                                            R.string.generic_close,
                                                            () -> {
                                                                activity.setResult(2);
                                                                activity.finish();
                                                                return Unit.INSTANCE;
                                                            },
                                                            null,
                                                            null,
                                                            xPayInitResponse.getTitle()),
                                                    xPayInitResponse.getErrorCode()
                                            )
                                    );
                                }

                            },
                            throwable -> {
                                // Any transport or parsing failure of the init request shows the
                                // generic payment error on the recharge screen.
                                new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new ShowPaymentErrorRechargeFragment()));
                            }
                    )
            );
        }
    }


    /**
     * Sends one finalize request. On success it pays out the head of mPendingTransactions. A
     * transport error is retried once with lastXPayFinalizeData before the connection error is
     * shown.
     */
    private void callFinalizePayment(long amount, String cod_tra, String descrizione_tipo_servizio, String num_contratto, String cartaBen, String pan) {
        // Offline, the head transaction is dropped and the counter reset, with no finalize error
        // logged. The loading animation is hidden and a generic recharge error is posted.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            //showing error thread
            mFinalizePaymentRetryCounter = 0;
            mPendingTransactions.poll();
            new Handler(Looper.getMainLooper()).post(() -> {
                BusManager.getInstance().post(new LoadingAnimation(false));
                BusManager.getInstance().post(new GenericRechargeErrorEvent());
            });
        } else {
            // Passes the amount after the caller has divided it by 100. The request uses the
            // application context, not an activity.
            disposables.add(SmartVendingClient.INSTANCE.finalizeXpayPayments(SmartVendingApplication.appContext, amount, cod_tra, descrizione_tipo_servizio, num_contratto, cartaBen, pan)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(c -> BusManager.getInstance().post(new LoadingAnimation(true)))
                    .doOnTerminate(() -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .doOnError(throwable -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .subscribe(
                            finalizePaymentResponse -> {
                                // Only the exact uppercase "OK" counts as success; any other
                                // result goes through the error-code checks below.
                                if (finalizePaymentResponse.getResult().equals(OK)) {

                                    // A success with an empty queue, for example the answer to a
                                    // request whose transaction was already dropped, changes
                                    // nothing beyond the loading state.
                                    if (!mPendingTransactions.isEmpty()) {
                                        // The head transaction is taken as the one this answer
                                        // belongs to. It is stored with the server's payment id
                                        // and the wallet credit it returned, then logged and
                                        // followed by the success animation.
                                        XPayTransactionModel transaction = mPendingTransactions.poll();
                                        Long transactionAmount = transaction.getAmount();
                                        String type = transaction.getTransactionType();
                                        handleApprovedXPayPayment(
                                                finalizePaymentResponse.getPaymentId(),
                                                new BigDecimal(transactionAmount),
                                                type,
                                                finalizePaymentResponse.getWalletCredit()
                                        );

                                        handleXpayLogAndAnimationEnd(transaction, transactionAmount);
                                    }
                                } else if (!checkXPayError(finalizePaymentResponse.getError().getCode())) {
                                    // A code outside checkXPayError's list: "1010" with a message
                                    // drops the head transaction and shows that message in an
                                    // alert, without a finalize error log entry.
                                    if (finalizePaymentResponse.getError().getCode().equalsIgnoreCase("1010") && finalizePaymentResponse.getError().getMessage() != null) {
                                        mPendingTransactions.poll();
                                        new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new PenPaymentErrorAlert(finalizePaymentResponse.getError().getMessage())));
                                    } else {
                                        // Any other unlisted code logs a finalize error with that
                                        // code for the head transaction's order number, then shows
                                        // the generic XPay error.
                                        if (!mPendingTransactions.isEmpty()) {
                                            try (Realm realm = Realm.getDefaultInstance()) {
                                                XPayTransactionModel transaction = mPendingTransactions.poll();

                                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE_ERROR,
                                                        new OnlinePaymentFinalizeErrorData(transaction.getOrderNum(), "XPAY", finalizePaymentResponse.getError().getCode()));
                                                new Handler(Looper.getMainLooper()).post(
                                                        () -> BusManager.getInstance().post(new ShowXPayErrorInCreditRechargeFragment())
                                                );
                                            }
                                        }
                                    }
                                } else {
                                    // Listed codes take the connection-error path, which logs "NA"
                                    // instead of the returned code and shows the HTTP error with
                                    // amount and order number.
                                    handleXpayConnectionError();
                                }
                            },
                            e -> {
                                // On the first transport failure, the request is resent from
                                // lastXPayFinalizeData while the head transaction stays queued, so
                                // the resend's answer settles it. The counter becomes 1 after the
                                // resend is issued. A second failure resets it to 0 and shows the
                                // connection error. The stored amount is the raw value, so it is
                                // divided by 100 again: 1000 gives 10, the same as the first call.
                                if (mFinalizePaymentRetryCounter == 0) {
                                    EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE,
                                            new OnlinePaymentFinalizeData(lastXPayFinalizeData.orderNum, "XPAY"));
                                    callFinalizePayment(lastXPayFinalizeData.getAmount() / 100,
                                            lastXPayFinalizeData.getOrderNum(),
                                            lastXPayFinalizeData.getMethodType(),
                                            lastXPayFinalizeData.getPaymentMethodContractNum(),
                                            lastXPayFinalizeData.getPaymentMethodName(),
                                            lastXPayFinalizeData.getPaymentMethodIdentifier());
                                    mFinalizePaymentRetryCounter++;
                                } else {
                                    mFinalizePaymentRetryCounter = 0;
                                    handleXpayConnectionError();
                                }
                            }

                    )
            );
        }
    }

    /**
     * Acts only when a current wallet exists and its notification flag is false; otherwise nothing
     * is queued or sent. The transaction is queued and the retry record saved before the request,
     * because the response callbacks read both. Example: amount 1000 queues a transaction for 10,
     * sends 10, and keeps 1000 for a resend.
     */
    public void finalizePayment(long amount, String cod_tra, String descrizione_tipo_servizio, String num_contratto, String cartaBen, String pan, Activity activity) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity currentWallet = UserWalletDAO.getCurrentWallet(realm);
            XPayTransactionModel transaction = new XPayTransactionModel(amount / 100, descrizione_tipo_servizio, cod_tra);
            if (currentWallet != null && !currentWallet.getWalletRechargeServiceWorksWithNotification()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    BusManager.getInstance().post(new HandleProgressBarInCreditRechargeFragment(true));
                    BusManager.getInstance().post(new LoadingAnimation(true));
                    BusManager.getInstance().post(new SetTextMessageInCreditRechargeFragment());
                });
                mPendingTransactions.add(transaction);
                mFinalizePaymentRetryCounter = 0;
                this.lastXPayFinalizeData = new FinalizeDataModel(amount, cod_tra, descrizione_tipo_servizio, num_contratto, cartaBen, pan);
                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE,
                        new OnlinePaymentFinalizeData(cod_tra, "XPAY"));
                callFinalizePayment(amount / 100, cod_tra, descrizione_tipo_servizio, num_contratto, cartaBen, pan);
            }
        }
    }
    /**
     * The same flow as the full variant, with no contract number, card name or pan in either the
     * request or the resend record.
     */
    public void finalizePayment(long amount, String cod_tra, String descrizione_tipo_servizio) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity currentWallet = UserWalletDAO.getCurrentWallet(realm);
            // Built before the wallet check, but only queued when the check passes.
            XPayTransactionModel trasaction = new XPayTransactionModel(amount / 100, descrizione_tipo_servizio, cod_tra);
            if (currentWallet != null && !currentWallet.getWalletRechargeServiceWorksWithNotification()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    BusManager.getInstance().post(new HandleProgressBarInCreditRechargeFragment(true));
                    BusManager.getInstance().post(new LoadingAnimation(true));
                    BusManager.getInstance().post(new SetTextMessageInCreditRechargeFragment());
                });
                mPendingTransactions.add(trasaction);
                mFinalizePaymentRetryCounter = 0;
                this.lastXPayFinalizeData = new FinalizeDataModel(amount, cod_tra, descrizione_tipo_servizio, null, null, null);
                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE,
                        new OnlinePaymentFinalizeData(cod_tra, "XPAY"));
                callFinalizePayment(amount / 100, cod_tra, descrizione_tipo_servizio, null, null, null);
            }
        }
    }
    /**
     * Sends "SATISPAY" as cartaBen on the first attempt. The retry record keeps the same cartaBen.
     */
    public void finalizePaymentForSatispay(long amount, String cod_tra, String descrizione_tipo_servizio) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity currentWallet = UserWalletDAO.getCurrentWallet(realm);
            XPayTransactionModel trasaction = new XPayTransactionModel(amount / 100, descrizione_tipo_servizio, cod_tra);
            // Requires the same wallet condition as the other variants, so a wallet whose
            // notification flag is true never finalizes here.
            if (currentWallet != null && !currentWallet.getWalletRechargeServiceWorksWithNotification()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    BusManager.getInstance().post(new HandleProgressBarInCreditRechargeFragment(true));
                    BusManager.getInstance().post(new LoadingAnimation(true));
                    BusManager.getInstance().post(new SetTextMessageInCreditRechargeFragment());
                });
                mPendingTransactions.add(trasaction);
                mFinalizePaymentRetryCounter = 0;
                this.lastXPayFinalizeData = new FinalizeDataModel(amount, cod_tra, descrizione_tipo_servizio, null, "SATISPAY", null);
                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE,
                        new OnlinePaymentFinalizeData(cod_tra, "XPAY"));
                callFinalizePayment(amount / 100, cod_tra, descrizione_tipo_servizio, null, "SATISPAY", null);
            }
        }
    }

    /**
     * Writes the flag only when the current wallet's online recharge service is exactly "XPAY".
     * The change goes inside executeTransaction because Realm accepts changes to managed objects
     * only inside a write transaction.
     */
    private void updateCurrentWalletXpayNotificationFlag(boolean isNotificationEnabled) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);

            if (wallet != null && wallet.getWalletOnlineRechargeService().equals("XPAY")) {
                //is an xpay wallet
                realm.executeTransaction(r -> wallet.setWalletRechargeServiceWorksWithNotification(isNotificationEnabled));
            }
        }
    }

    /**
     * Logs finalize success and payment end for the settled transaction. The end entry uses the
     * wallet credit read from Realm, so the caller should already have stored the returned credit.
     * The animation event is posted after the Realm is closed.
     */
    private void handleXpayLogAndAnimationEnd(XPayTransactionModel transaction, Long transactionAmount) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);

            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE_SUCCESS,
                    new OnlinePaymentFinalizeSuccessData(transaction.getOrderNum(), "XPAY"));
            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_END,
                    new OnlinePaymentEndData(wallet.getWalletBrand(),
                            wallet.getWalletCredit().floatValue(),
                            transactionAmount.floatValue(),
                            transaction.getOrderNum(),
                            -1,
                            "",
                            "XPAY"));
        }

        BusManager.getInstance().post(new ShowAnimationRechargeFragment());
    }




    /**
     * True only when contract number, api key, secret key and order number are all non-null and
     * non-empty; one empty string is enough to give false.
     */
    private boolean checkXpayParams(XPayInitResponse xPayInitResponse) {
        return (xPayInitResponse.getContractNumber() != null && !xPayInitResponse.getContractNumber().isEmpty()) && (xPayInitResponse.getApiKey() != null && !xPayInitResponse.getApiKey().isEmpty()) && (xPayInitResponse.getSecretKey() != null && !xPayInitResponse.getSecretKey().isEmpty()) && (xPayInitResponse.getOrderNumber() != null && !xPayInitResponse.getOrderNumber().isEmpty());
    }

    /**
     * Listed on the bus through the constructor's registration, but the handler does nothing with
     * the event.
     */
    @Subscribe
    public void onHttpSuccessResponse(VolleyRequestSuccess volleyRequestSuccess) {
    }

    /**
     * Receives failed HTTP events and does nothing with them.
     */
    @Subscribe
    public void onHttpErrorResponse(VolleyRequestFailed error) {
    }

    /**
     * Matches by exact string equality against the eight constants; the code must be non-null
     * because equals is called on it.
     */
    private boolean checkXPayError(String code) {
        return (code.equals(AMOUNT_CODE_ERROR) || code.equals(JSON_FIELD_ERROR) || code.equals(MAC_ERROR) || code.equals(JSON_WITHOUT_MAC_ERROR) || code.equals(TIMEOUT_ERROR) || code.equals(ALIAS_ERROR) || code.equals(GENERIC_ERROR) || code.equals(INTERNAL_ERROR));
    }

    /**
     * Does nothing when no transaction is pending. Otherwise it removes the head and logs a
     * finalize error and a payment end, both with "NA". It then posts the HTTP error event with
     * the transaction's amount and order number.
     */
    private void handleXpayConnectionError() {
        if (!mPendingTransactions.isEmpty()) {
            XPayTransactionModel transaction = mPendingTransactions.poll();
            Long transactionAmount = transaction.getAmount();
            String cod = transaction.getOrderNum();
            try (Realm realm = Realm.getDefaultInstance()) {
                WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE_ERROR,
                        new OnlinePaymentFinalizeErrorData(transaction.getOrderNum(), "XPAY", "NA"));
                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_END,
                        new OnlinePaymentEndData(wallet.getWalletBrand(),
                                wallet.getWalletCredit().floatValue(),
                                transactionAmount.floatValue(),
                                transaction.getOrderNum(),
                                0,
                                "NA",
                                "XPAY"));
                new Handler(Looper.getMainLooper()).post(
                        () -> BusManager.getInstance().post(new ShowXPayHTTPErrorInCreditRechargeFragment(transactionAmount, cod))
                );
            }
        }
    }

    /**
     * Case-insensitive: "PayPal" and "paypal" both give the PayPal recharge type, and every other
     * name gives the credit-card type. The name must be non-null.
     */
    public static TypeTransaction convertToLocalTransactionType(String paymentMethodName) {
        if (paymentMethodName.equalsIgnoreCase("paypal")) {
            return TypeTransaction.XPAY_PAYPAL_RECHARGE;
        } else {
            return TypeTransaction.XPAY_CREDIT_CARD_RECHARGE;
        }
    }


    public BigDecimal getmCreditSelected() {
        return mCreditSelected;
    }

    public void setmCreditSelected(BigDecimal mCreditSelected) {
        this.mCreditSelected = mCreditSelected;
    }

    /**
     * Stores the approved payment through UserDAO with the manager's context. The amount is the
     * queued transaction's, already divided by 100.
     */
    private void handleApprovedXPayPayment(String transactionId, BigDecimal paidAmount, String paymentMethod, Double walletCredit) {
        UserDAO.insertNexiTransaction(mContext, paidAmount, transactionId, paymentMethod, walletCredit);
    }

    /**
     * Starts as an empty model until a finalizePayment variant replaces it. It keeps the undivided
     * amount, and the resend in callFinalizePayment divides it.
     */
    private FinalizeDataModel lastXPayFinalizeData = new FinalizeDataModel();


    /**
     * A brand matching PAYPAL, ignoring case, returns the "mail" extra; any other brand returns
     * "pan". A null brand returns null. The extra parameters map must be present when the brand is
     * set.
     */
    public String getPaymentMethodsIdentifierFromXpay(ApiFrontOfficeQPResponse response) {
        if (response.getBrand() != null) {
            if (response.getBrand().equalsIgnoreCase(PAYPAL)) {
                return (String) response.getExtraParameters().get("mail");
            } else {
                return (String) response.getExtraParameters().get("pan");
            }
        } else {
            return null;
        }
    }

    /**
     * Holds the subscriptions of the list, init and finalize requests. deleteOneClickPayment
     * subscribes without adding to it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Builds the XPay front-office request in euro cents, so 2.50 becomes 250.
     */
    public ApiFrontOfficeQPRequest createApiFrontOfficeQPRequest(String apiKey, String orderId, String contractNumber, BigDecimal amount, boolean isOneClick, String qrCodeToken, boolean qrCodeTokenInCaseOfCard, String selectedCardBrand, String xpayTimeout) throws UnsupportedEncodingException, MacException {
        //init objects for start Payment

        ApiFrontOfficeQPRequest apiFrontOfficeQPRequest = new ApiFrontOfficeQPRequest(apiKey, orderId, "EUR", amount.movePointRight(2).longValue());

        // A null contract number leaves out the one-click extras. Otherwise isOneClick picks
        // request type "PP" for paying with the saved contract or "PR" for registering it, with
        // the same service and contract number in both.
        if (contractNumber != null) {
            if (isOneClick) {
                apiFrontOfficeQPRequest.addExtraKey("tipo_richiesta", "PP");
                apiFrontOfficeQPRequest.addExtraKey("tipo_servizio", "paga_oc3d");
                apiFrontOfficeQPRequest.addExtraKey("num_contratto", contractNumber);
            } else {
                apiFrontOfficeQPRequest.addExtraKey("tipo_richiesta", "PR");
                apiFrontOfficeQPRequest.addExtraKey("tipo_servizio", "paga_oc3d");
                apiFrontOfficeQPRequest.addExtraKey("num_contratto", contractNumber);
            }
        }

        // Added on every request, whatever the other arguments.
        apiFrontOfficeQPRequest.addExtraKey("TCONTAB", "C");
        // The callback address is the fixed prefix with the token appended. It is sent only when a
        // token exists and qrCodeTokenInCaseOfCard is true.
        String url = "https://app.example:443/" + qrCodeToken;
        if (qrCodeToken != null && qrCodeTokenInCaseOfCard) {
           apiFrontOfficeQPRequest.addExtraKey("urlpost", url);
        }
        // The selected card brand and the timeout are each added only when non-null and are passed
        // through unchanged.
        if (selectedCardBrand != null) {
           apiFrontOfficeQPRequest.addExtraKey("selectedcard", selectedCardBrand);
        }
        if(xpayTimeout != null){
           apiFrontOfficeQPRequest.addExtraKey("xpayTimeout", xpayTimeout);
        }
        return apiFrontOfficeQPRequest;
    }

    /**
     * Deletes a saved one-click contract for the logged user and current wallet brand. Success
     * does nothing here, and failures go to HttpErrorManager with the manager's context.
     */
    public void deleteOneClickPayment(PaymentMethodXpay paymentMethod) {
        SmartVendingClient.INSTANCE.deleteXpayOneClick(mContext, UserDAO.getUserId(), MultiWalletManager.getCurrentWalletBrandByUserId(UserDAO.getLoggedUserId()), paymentMethod.getContractNumber())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> {
                        },
                        e -> {
                            HttpErrorManager.INSTANCE.handleHttpError(e, mContext);
                        }
                );
    }

    /**
     * The Gpay counterpart of callXpayInit. It neither updates the wallet flag nor logs a begin
     * event. It matches only lowercase "ok", and on that result it starts the Gpay process only
     * when checkXpayParams passes; otherwise nothing is shown.
     */
    public void callXpayInitForGpay(String amount, Activity activity, String one_click_contractNumber) {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                    activity,
                    R.string.generic_something_went_wrong_error,
                    activity.getString(R.string.no_connection_alert_desc),
                    R.string.retry,
                    () -> {
                        callXpayInitForGpay(amount,activity, one_click_contractNumber);
                        return Unit.INSTANCE;
                    }, null, null,null,null
            );
        } else {
            disposables.add(SmartVendingClient.INSTANCE.initXpayPayment(activity, amount,null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposale -> BusManager.getInstance().post(new LoadingAnimation(true)))
                    .doOnTerminate(() -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .doOnError(throwable -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .subscribe(
                            xPayInitResponse -> {
                                if (xPayInitResponse.getResult().equals("ok")) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (checkXpayParams(xPayInitResponse)) {
                                            BusManager.getInstance().post(new StartGpayPaymentProcessEvent(xPayInitResponse));
                                        }
                                    });
                                } else {
                                    // Every result other than "ok", including "OK", shows the
                                    // server message. Closing the dialog finishes the activity
                                    // without setting a result code.
                                    new Handler(Looper.getMainLooper()).post(
                                            () -> AlertDialogManager.INSTANCE.showNewAlertDialog(
                                                    activity,
                                                    new Alert.SimpleWithMessage(
                                                            R.string.notice_dialog_title,
                                                            xPayInitResponse.getMessage(),
                                                            R.string.generic_close,
                                                            () -> {
                                                                activity.finish();
                                                                return Unit.INSTANCE;
                                                            },
                                                            null,
                                                            null,
                                                            xPayInitResponse.getTitle()),
                                                    xPayInitResponse.getErrorCode()
                                            )
                                    );
                                }
                            },
                            throwable -> {
                                // Transport failures show the same generic payment error as the
                                // XPay init.
                                new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new ShowPaymentErrorRechargeFragment()));
                            }
                    )
            );
        }
    }

    /**
     * Sends the amount with the SATISPAY service name. Lowercase "ok" starts the Satispay process
     * with the response, and any other result shows the server message with a close button that
     * finishes the activity.
     */
    public void callSatispayInit(Integer amount, Activity activity) {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                    activity,
                    R.string.generic_something_went_wrong_error,
                    activity.getString(R.string.no_connection_alert_desc),
                    R.string.retry,
                    () -> {
                        callSatispayInit(amount, activity);
                        return Unit.INSTANCE;
                    }, null, null, null, null
            );
        } else {
            // The SATISPAY field is declared at the end but initialized with the other field
            // initializers at construction, so it is already set here.
            disposables.add(SmartVendingClient.INSTANCE.satispayInit(activity, amount, SATISPAY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposale -> BusManager.getInstance().post(new LoadingAnimation(true)))
                    .doOnTerminate(() -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .doOnError(throwable -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .subscribe(
                            satispayInitResponse -> {
                                if (satispayInitResponse.getResult().equals("ok")) {
                                    new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new StartSatispayPaymentProcessEvent(satispayInitResponse)));
                                } else {
                                    new Handler(Looper.getMainLooper()).post(
                                            () -> AlertDialogManager.INSTANCE.showNewAlertDialog(
                                                    activity,
                                                    new Alert.SimpleWithMessage(
                                                            R.string.notice_dialog_title,
                                                            satispayInitResponse.getMessage(),
                                                            R.string.generic_close,
                                                            () -> {
                                                                activity.finish();
                                                                return Unit.INSTANCE;
                                                            },
                                                            null,
                                                            null,
                                                            satispayInitResponse.getTitle()),
                                                    satispayInitResponse.getErrorCode()
                                            )
                                    );
                                }
                            },
                            throwable -> {
                                new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new ShowPaymentErrorRechargeFragment()));
                            }
                    )
            );
        }
    }

    /**
     * Finalizes a Satispay transaction by id, outside mPendingTransactions and the retry counter.
     * Lowercase "ok" stores the returned credit when a wallet exists and plays the success
     * animation. Other results show the server message, or the generic error when the message is
     * null or empty.
     */
    public void callSatispayFinalize(Activity activity, Context context, String transactionId) {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                    activity,
                    R.string.generic_something_went_wrong_error,
                    activity.getString(R.string.no_connection_alert_desc),
                    R.string.retry,
                    () -> {
                        callSatispayFinalize(activity, context, transactionId);
                        return Unit.INSTANCE;
                    }, null, null, null, null
            );
        } else {
            disposables.add(SmartVendingClient.INSTANCE.satispayFinalize(context, transactionId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposale -> BusManager.getInstance().post(new LoadingAnimation(true)))
                    .doOnTerminate(() -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .doOnError(throwable -> BusManager.getInstance().post(new LoadingAnimation(false)))
                    .subscribe(
                            satispayFinalizeResponse -> {
                                if (satispayFinalizeResponse.getResult().equals("ok")) {

                                    try (Realm realm = Realm.getDefaultInstance()) {
                                        WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
                                        if (wallet != null) {
                                            if (satispayFinalizeResponse.getWalletCredit() != null) {
                                                // Stores the server's credit with the current time
                                                // in milliseconds. A null credit keeps the local
                                                // value.
                                                RealmManager.INSTANCE.updateLocalCredit(satispayFinalizeResponse.getWalletCredit(),System.currentTimeMillis(), realm);
                                            }
                                        }
                                    }

                                    // Posted directly, since this callback already runs on the
                                    // main thread because of observeOn.
                                    BusManager.getInstance().post(new ShowAnimationRechargeFragment());
                                } else {
                                    if (satispayFinalizeResponse.getMessage() != null && !satispayFinalizeResponse.getMessage().isEmpty()) {
                                        // The dialog shows the server's error code and title, and
                                        // its close action does nothing beyond dismissing.
                                        AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                                                activity,
                                                R.string.generic_something_went_wrong_error,
                                                satispayFinalizeResponse.getMessage(),
                                                R.string.generic_close,
                                                () -> Unit.INSTANCE, null, null, satispayFinalizeResponse.getErrorCode(), satispayFinalizeResponse.getTitle()
                                        );
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new ShowPaymentErrorRechargeFragment()));
                                    }
                                }
                            },
                            throwable -> {
                                // A failed request shows the generic payment error; unlike the
                                // XPay finalize, it is not resent.
                                new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new ShowPaymentErrorRechargeFragment()));
                            }
                    )
            );
        }
    }

    /**
     * The service name sent by callSatispayInit; the same text is sent as cartaBen by
     * finalizePaymentForSatispay.
     */
    public String SATISPAY = "SATISPAY";
}
