/*
 * Rebuilds the user's locally stored transactions that have not yet been reported as request
 * entries, sends them to the server in one recovery call, and then updates the local wallets from
 * the server's reply. getTransactionArray filters the stored records, maps each to a
 * TransactionEntity and records the ids it took in the transactionIds field. makeRecoveryCall
 * calls it first, then decides whether to send based on the current wallet. On a successful
 * response, saveTransaction uses those same ids to mark the records as sent. The Realm passed
 * around is only used synchronously; the response is handled later on the main thread.
 */
package com.renrafen.vending.manager.transactions;

import android.app.Activity;

import com.renrafen.vending.R;
import com.renrafen.vending.manager.HttpErrorManager;
import com.renrafen.vending.manager.thread.SyncCreditWithServerNew;
import com.renrafen.vending.model.dto.TransactionEntity;
import com.renrafen.vending.model.dto.UserWallet;
import com.renrafen.vending.model.type.TypeTransaction;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.LastTransactionRealm;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.persistence.realm.RealmManager;
import com.renrafen.vending.ui.utils.Alert;
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager;
import com.renrafen.vending.util.FormatUtil;
import com.renrafen.vending.util.ViewUtil;
import com.renrafen.vending.util.logger.EventsLog;
import com.renrafen.vending.util.logger.LoggableEvents;
import com.renrafen.vending.util.logger.logdatamodel.RecoveryErrorData;
import com.renrafen.vending.util.logger.logdatamodel.RecoverySuccessData;
import com.renrafen.vending.util.network.SmartVendingClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.HttpException;

/**
 * Holds state between calls, so one instance should run a recovery from building the list to
 * handling its response before starting another.
 */
public class RecoveryTransactionManager {

    /**
     * Ids of the stored records placed in the last list built by getTransactionArray.
     * saveTransaction reads them; it is null until getTransactionArray has run at least once.
     */
    private List<String> transactionIds;
    /**
     * Collects the network subscriptions created by makeRecoveryCall so they can be disposed
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Receives the outcome of makeRecoveryCall; successWithNoNfcOrTransaction is called when
     * nothing is sent at all.
     */
    public interface RecoveryTransactionCallback {

        void onMoveToHome();

        void onRecoverySuccess(Activity activity);

        void successWithNoNfcOrTransaction(Activity activity);

    }

    /**
     * Returns a new list on every call and replaces transactionIds, so a caller must not rely on
     * ids from an earlier call.
     */
    public ArrayList<TransactionEntity> getTransactionArray(Integer userId, Realm realm) {

        ArrayList<TransactionEntity> alltransactionsToRecovery = new ArrayList<>();
        ArrayList<TransactionEntity> transactionsToRecovery = new ArrayList<>();
        ArrayList<TransactionEntity> reversalsToRecovery = new ArrayList<>();

        // The Realm query takes the user id as a string, so the numeric id is converted here.
        List<LastTransactionRealm> storedTransactions = RealmManager.INSTANCE.getAllLastTransactionsByUserId(realm, String.valueOf(userId));

        // Reset before the loop so it lists exactly the records added below, in the same order as
        // they are appended.
        transactionIds = new ArrayList<>();

        /** Créo il plico **/
        for (LastTransactionRealm lastTransRealm : storedTransactions) {

            // Only records with creditSent and badRequest both present and equal to 0, and not
            // rolled back, are recovered. Because saveTransaction sets creditSent to 1, a record
            // is skipped on later calls once a recovery has succeeded.
            if(lastTransRealm.getCreditSent() != null && lastTransRealm.getBadRequest() != null && lastTransRealm.getCreditSent() == 0 && lastTransRealm.getBadRequest() == 0 && !lastTransRealm.getRollbacked()) {

                // Signed change in credit, for example 5.00 down to 3.50 gives -1.50. Only its
                // sign is used in the fallback branch below.
                BigDecimal differenceCredit = lastTransRealm.getCurrentCredit().subtract(lastTransRealm.getPreviousCredit());

                TransactionEntity newTransaction = new TransactionEntity();

                String paymentId = null;
                String type = null;
                String notificationId = null;
                String transactionId = null;
                String transferId = null;
                String bleAddress = null;
                String selection = null;
                Boolean freeVend = null;
                Integer discount = null;
                Boolean nfcAck = null;
                String note = null;
                Double welfareAmount = null;
                Integer welfareServiceId = null;

                // Maps the stored type to the server's type string and picks the one id field that
                // type carries: payment id for card, wallet and e-commerce payments, notification
                // id for online recharges, notification and transaction id for CREDIT, and
                // transfer id for transfers.
                if (lastTransRealm.getType().equals(TypeTransaction.BRAINTREE_PAYPAL_RECHARGE) || lastTransRealm.getType().equals(TypeTransaction.BRAINTREE_CREDIT_CARD_RECHARGE)) {

                    type = "BRAINTREE";
                    paymentId = lastTransRealm.getPaymentId();

                } else if (lastTransRealm.getType().equals(TypeTransaction.XPAY_PAYPAL_RECHARGE) || lastTransRealm.getType().equals(TypeTransaction.XPAY_CREDIT_CARD_RECHARGE)) {

                    type = "XPAY";
                    paymentId = lastTransRealm.getPaymentId();

                } else if (lastTransRealm.getType().equals(TypeTransaction.FONDY_CREDIT_CARD_RECHARGE)) {

                    type = "FONDY";
                    paymentId = lastTransRealm.getPaymentId();

                } else if (lastTransRealm.getType().equals(TypeTransaction.CLOUDPAYMETNS_CREDIT_CARD_RECHARGE)) {

                    type = "CLOUD_PAYMENTS";
                    paymentId = lastTransRealm.getPaymentId();

                } else if (lastTransRealm.getType().equals(TypeTransaction.E_COMMERCE_PURCHASE)){

                    type = "E_COMMERCE_PURCHASE";
                    paymentId = lastTransRealm.getPaymentId();

                } else if (lastTransRealm.getType().equals(TypeTransaction.ONLINE_RECHARGE)) {

                    type = "NOTIFY_RECHARGE";
                    notificationId = lastTransRealm.getNotificationId();

                } else if (lastTransRealm.getType().equals(TypeTransaction.CREDIT)) {

                    type = "CREDIT";
                    notificationId = lastTransRealm.getNotificationId();
                    transactionId = lastTransRealm.getTransactionId();

                } else if (lastTransRealm.getType().equals(TypeTransaction.TRANSFER_CREDIT)) {

                    type = "TRANSFER";
                    transferId = lastTransRealm.getTransferId();

                } else {

                        // Every other stored type, including CREDIT_REVERSAL, is treated as a
                        // machine operation. It carries the cleaned BLE address and the NFC
                        // acknowledgement flag.
                        bleAddress = FormatUtil.cleanMacAddress(lastTransRealm.getTransactionBleAddress());
                        nfcAck = lastTransRealm.getAckWritten();

                        // A rise in credit is sent as WALLET. Zero or a drop is sent as PURCHASE,
                        // for example 2.00 to 7.00 gives WALLET, and 5.00 to 3.50 gives PURCHASE.
                        if (differenceCredit.compareTo(new BigDecimal(0)) > 0) {
                            note = lastTransRealm.getNote();
                            type = "WALLET";
                        } else {
                            type = "PURCHASE";
                            // Selection, free vend, discount and note are only filled when a rack
                            // position is stored. Welfare fields are copied for every PURCHASE.
                            if (lastTransRealm.getRackPosition() != null) {

                                if (lastTransRealm.getDiscountSurcharge() != null) {
                                    // The stored value is turned into its complement to 100, for
                                    // example a stored 80 is sent as a discount of 20.
                                    discount = 100 - lastTransRealm.getDiscountSurcharge();
                                }

                                selection = String.valueOf(lastTransRealm.getRackPosition());
                                freeVend = lastTransRealm.isFreeVend();
                                note = lastTransRealm.getNote();

                            }

                            welfareServiceId = lastTransRealm.getWelfareServiceId();
                            welfareAmount = lastTransRealm.getWelfareAmount();

                        }
                }

                String brand = lastTransRealm.getWalletBrand();

                newTransaction.setDate(lastTransRealm.getTimestamp());

                // CREDIT keeps the signed difference, so 5.00 to 3.50 is sent as "-1.50". Every
                // other type sends the absolute value, "1.50".
                if (lastTransRealm.getType().equals(TypeTransaction.CREDIT)) {
                    newTransaction.setTransactionAmount(lastTransRealm.getCurrentCredit().subtract(lastTransRealm.getPreviousCredit()).toString());
                } else {
                    newTransaction.setTransactionAmount(lastTransRealm.getCurrentCredit().subtract(lastTransRealm.getPreviousCredit()).abs().toString());
                }

                // The machine timestamp is only set when one was stored, leaving the entity's own
                // default otherwise.
                if (lastTransRealm.getTransactionVmTimestamp() != null) {
                    newTransaction.setTransactionVmTimestamp(lastTransRealm.getTransactionVmTimestamp());
                }

                // The credit after the operation is sent as a string built from the stored
                // BigDecimal.
                newTransaction.setSmartphoneCredit(String.valueOf(lastTransRealm.getCurrentCredit()));

                newTransaction.setWalletBrand(brand);
                newTransaction.setRetry(lastTransRealm.getRetry());
                newTransaction.setTransactionType(type);

                // Default status for every entry. Only credit reversals are changed to "D" just
                // below.
                String status = "N";

                // A reversal is also forced to retry and takes the stored note. This assignment
                // runs before the setNote check further down, so the note is sent. The entry still
                // reaches the returned list through the append at the end of the loop.
                if (lastTransRealm.getType().equals(TypeTransaction.CREDIT_REVERSAL)) {

                    status = "D";
                    newTransaction.setRetry(true);
                    reversalsToRecovery.add(newTransaction);
                    note = lastTransRealm.getNote();

                }

                // Each optional field is only set when the branch above produced a value, so types
                // that do not use a field leave the entity's value untouched.
                if (transferId != null) {
                    newTransaction.setTransferId(transferId);
                }

                newTransaction.setStatus(status);

                if (paymentId != null) {
                    newTransaction.setPaymentId(paymentId);
                }

                if (notificationId != null) {
                    newTransaction.setNotificationId(notificationId);
                }

                if (transactionId != null) {
                    newTransaction.setTransactionId(transactionId);
                }

                if (bleAddress != null) {
                    newTransaction.setBleAddress(bleAddress);
                }

                if (selection != null) {
                    newTransaction.setSelection(selection);
                }

                if (freeVend != null) {
                    newTransaction.setFreeVend(freeVend);
                }

                if (discount != null) {
                    newTransaction.setDiscount(discount);
                }

                if (nfcAck != null) {
                    newTransaction.setAckReceived(nfcAck);
                }

                if (note != null) {
                    newTransaction.setNote(note);
                }

                if (welfareServiceId != null) {
                    newTransaction.setWelfareServiceId(welfareServiceId);
                }

                if (welfareAmount != null) {
                    // Welfare amounts are sent as positive values whatever sign was stored.
                    newTransaction.setWelfareAmount(Math.abs(welfareAmount));
                }

                if (lastTransRealm.getSessionToken() != null) {
                    newTransaction.setSessionToken(lastTransRealm.getSessionToken());
                }

                // The entity and its record id are appended together, so transactionIds lines up
                // with the records that were recovered.
                transactionsToRecovery.add(newTransaction);
                transactionIds.add(lastTransRealm.getId());
            }

        }

        // The returned list holds every recovered entry, reversals included, because each one is
        // appended in the loop.
        alltransactionsToRecovery.addAll(transactionsToRecovery);

        // Order comes from TransactionEntity's own compareTo, so the sent order does not depend on
        // the order Realm returned.
        Collections.sort(alltransactionsToRecovery);

        return alltransactionsToRecovery;
    }

    /**
     * Marks every record collected by the last getTransactionArray call as sent. It returns true
     * only if the whole loop finished without an exception. An exception is printed and gives
     * false. Records already marked before the failure stay marked.
     */
    public boolean saveTransaction() {

        boolean result = false;

        // Opens its own default Realm because it runs from the response handler, after the
        // instance opened in makeRecoveryCall has been closed.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (String id : transactionIds) {
                // Each id gets its own write transaction, so a record deleted in the meantime is
                // just skipped by the null check.
                realm.executeTransaction(realm1 -> {
                    LastTransactionRealm lastTransaction = RealmManager.INSTANCE.getLastTransactionById(id, realm);
                    if (lastTransaction != null) lastTransaction.setCreditSent(1);
                });
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the list, then chooses one of three paths from the current wallet. A wallet with an
     * NFC card always sends, even an empty list. Any other wallet sends only when there is at
     * least one entry. Otherwise the callback reports that nothing was needed. When there is no
     * current wallet, nothing happens and no callback is invoked.
     */
    public void makeRecoveryCall(Boolean autologin, Activity activity, RecoveryTransactionCallback recoveryTransactionCallback) {

        try (Realm realm = Realm.getDefaultInstance()) {

            // The stored user id string must parse as an integer. A NumberFormatException from
            // parseInt is not caught here.
            ArrayList<TransactionEntity> transactionArray
                    = getTransactionArray(Integer.parseInt(UserDAO.getUserId()), realm);

            WalletRealmEntity walletRealmEntity = UserWalletDAO.getCurrentWallet(realm);

            if (walletRealmEntity != null) {

                if (walletRealmEntity.getWalletHasCardNfc()) {
                    final String walletBrand = walletRealmEntity.getWalletBrand();
                    walletRealmEntity.getWalletCredit();
                    walletRealmEntity.getWalletCurrencyCode();
                    Integer.valueOf(walletRealmEntity.getWalletDecimalPlaces());

                    // The flag is raised before the request is built and set again on subscribe;
                    // doOnTerminate clears it on both success and error.
                    SyncCreditWithServerNew.INSTANCE.setRecoveryRunning(true);

                    // The request runs on the IO scheduler and results are delivered on the main
                    // thread, where the view and dialogs are touched.
                    disposables.add(SmartVendingClient.INSTANCE.sendRecoveryTransactions(activity, UserDAO.getLoggedUserId(), transactionArray)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(disposable -> {
                                // Touch input is blocked for the duration of the call and
                                // re-enabled on every exit path below.
                                ViewUtil.enableDisableTouchInView(activity, false);
                                SyncCreditWithServerNew.INSTANCE.setRecoveryRunning(true);
                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.RECOVERY_START, new RecoverySuccessData(transactionArray));
                            })
                            .doOnTerminate(() -> {
                                ViewUtil.enableDisableTouchInView(activity, true);
                                SyncCreditWithServerNew.INSTANCE.setRecoveryRunning(false);
                            })
                            .doOnError(throwable -> {
                                // Logs every failure, including the 507 case that is later
                                // reported as success.
                                ViewUtil.enableDisableTouchInView(activity, true);
                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.RECOVERY_ERROR, new RecoveryErrorData(transactionArray, throwable.getMessage()));
                            })
                            .subscribe(recoveryTransactionsResponse -> {
                                ViewUtil.enableDisableTouchInView(activity, true);
                                // Records are only marked as sent after the server has answered
                                // successfully. A failed call leaves them eligible for the next
                                // recovery.
                                saveTransaction();
                                List<UserWallet> userWallets = recoveryTransactionsResponse.getUserWallets();

                                for (UserWallet uw : userWallets) {
                                    if (uw.getWalletBrand().equals(walletBrand)) {
                                        break;
                                    }
                                }

                                // Only this NFC branch looks at autologin. It chooses between the
                                // autologin wallet update and the usual post-recovery update.
                                if (autologin) {
                                    UserWalletDAO.updateUserWalletsOnAutologin(userWallets, true);
                                } else {
                                    RecoveryManager.INSTANCE.updateWalletAfterRecovery(userWallets);
                                }

                                recoveryTransactionCallback.onRecoverySuccess(activity);
                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.RECOVERY_SUCCESS, new RecoverySuccessData(transactionArray));
                            }, throwable -> {
                                ViewUtil.enableDisableTouchInView(activity, true);
                                // A CompositeException whose first inner error is an HTTP 507 is
                                // reported as a success, but saveTransaction is not called, so the
                                // records stay unsent. Any other composite error ends here with no
                                // alert and no callback.
                                if (throwable instanceof CompositeException) {
                                    CompositeException ce = (CompositeException) throwable;
                                    if (ce.getExceptions().get(0) instanceof HttpException) {
                                        if (((HttpException) ce.getExceptions().get(0)).code() == 507) {
                                            recoveryTransactionCallback.onRecoverySuccess(activity);
                                        }
                                    }
                                } else if (!HttpErrorManager.INSTANCE.handleHttpError(throwable, activity)) {
                                    //genericio errore form server retry
                                    String syncCreditErrorMessage = activity.getString(R.string.generic_temporary_error_retry);

                                    // Reached only for a non-composite error that HttpErrorManager
                                    // did not handle. It shows a full-screen generic retry notice
                                    // with just a close button.
                                    Alert alert = new Alert.FullscreenWithMessage(
                                            R.string.notice_dialog_title,
                                            syncCreditErrorMessage,
                                            R.string.generic_close,
                                            null,
                                            null,
                                            null,
                                            null
                                    );

                                    AlertDialogManager.INSTANCE.showNewAlertDialog(activity, alert, null);

                                    EventsLog.INSTANCE.logEvent(LoggableEvents.Events.RECOVERY_ERROR, new RecoveryErrorData(transactionArray, throwable.getMessage()));
                                }
                            }));
                } else if (transactionArray.size() > 0) {
                    // Same request and handling as the NFC branch, but without the start event log
                    // and always using RecoveryManager for the wallet update.
                    final String walletBrand = walletRealmEntity.getWalletBrand();
                    walletRealmEntity.getWalletCredit();
                    walletRealmEntity.getWalletCurrencyCode();
                    Integer.valueOf(walletRealmEntity.getWalletDecimalPlaces());

                    SyncCreditWithServerNew.INSTANCE.setRecoveryRunning(true);

                    disposables.add(SmartVendingClient.INSTANCE.sendRecoveryTransactions(activity, UserDAO.getLoggedUserId(), transactionArray)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(disposable -> {
                                ViewUtil.enableDisableTouchInView(activity, false);
                                SyncCreditWithServerNew.INSTANCE.setRecoveryRunning(true);
                            })
                            .doOnTerminate(() -> {
                                ViewUtil.enableDisableTouchInView(activity, true);
                                SyncCreditWithServerNew.INSTANCE.setRecoveryRunning(false);
                            })
                            .doOnError(throwable -> {
                                ViewUtil.enableDisableTouchInView(activity, true);
                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.RECOVERY_ERROR, new RecoveryErrorData(transactionArray, throwable.getMessage()));
                            })
                            .subscribe(recoveryTransactionsResponse -> {
                                ViewUtil.enableDisableTouchInView(activity, true);
                                saveTransaction();
                                List<UserWallet> userWallets = recoveryTransactionsResponse.getUserWallets();

                                for (UserWallet uw : userWallets) {
                                    if (uw.getWalletBrand().equals(walletBrand)) {
                                        break;
                                    }
                                }

                                // Wallets are refreshed before the success callback, so the
                                // callback sees updated credit.
                                RecoveryManager.INSTANCE.updateWalletAfterRecovery(userWallets);
                                recoveryTransactionCallback.onRecoverySuccess(activity);
                                EventsLog.INSTANCE.logEvent(LoggableEvents.Events.RECOVERY_SUCCESS, new RecoverySuccessData(transactionArray));
                            }, throwable -> {
                                ViewUtil.enableDisableTouchInView(activity, true);
                                // A 507 is treated as success here too, without marking records as
                                // sent.
                                if (throwable instanceof CompositeException) {
                                    CompositeException ce = (CompositeException) throwable;
                                    if (ce.getExceptions().get(0) instanceof HttpException) {
                                        if (((HttpException) ce.getExceptions().get(0)).code() == 507) {
                                            recoveryTransactionCallback.onRecoverySuccess(activity);
                                        }
                                    }
                                } else if (!HttpErrorManager.INSTANCE.handleHttpError(throwable, activity)) {
                                    //genericio errore form server retry
                                    String syncCreditErrorMessage = activity.getString(R.string.generic_temporary_error_retry);

                                    Alert alert = new Alert.FullscreenWithMessage(
                                            R.string.notice_dialog_title,
                                            syncCreditErrorMessage,
                                            R.string.generic_close,
                                            null,
                                            null,
                                            null,
                                            null
                                    );

                                    AlertDialogManager.INSTANCE.showNewAlertDialog(activity, alert, null);

                                    EventsLog.INSTANCE.logEvent(LoggableEvents.Events.RECOVERY_ERROR, new RecoveryErrorData(transactionArray, throwable.getMessage()));
                                }
                            }));


                } else {
                    // Touch is re-enabled explicitly because no request was made that would do it
                    // in its terminate handler.
                    ViewUtil.enableDisableTouchInView(activity, true);
                    recoveryTransactionCallback.successWithNoNfcOrTransaction(activity);
                }
            }
        }
    }
}
