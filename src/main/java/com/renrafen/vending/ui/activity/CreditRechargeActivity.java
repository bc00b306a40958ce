/*
 * Hosts the credit recharge fragment and turns toolbar, back, activity-result, deep-link and
 * dialog callbacks into event-bus posts that the fragment and payment code act on. The activity is
 * registered on the bus only between onResume and onPause, so its @Subscribe handler runs only
 * while it is in the foreground. Most payment paths open a short-lived default Realm, read the
 * current wallet, and post InitPaymentClient with the selected credit and that wallet's online
 * recharge service. When the wallet has no such service, a PAYMENT_NOT_ENABLE error dialog is
 * shown instead, and dismissing it closes the activity. Wallet switching goes through a bottom
 * sheet guarded by the showBottomSheet flag.
 */
package com.renrafen.vending.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.DropInRequest;
import com.renrafen.vending.R;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.CloudpaymentsUIReset;
import com.renrafen.vending.manager.eventbus.event.HandleOpenXpayFirstPaymentEvent;
import com.renrafen.vending.manager.eventbus.event.HandleOpenXpayOneClickClientEvent;
import com.renrafen.vending.manager.eventbus.event.HandleProgressBarInCreditRechargeFragment;
import com.renrafen.vending.manager.eventbus.event.InitPaymentClient;
import com.renrafen.vending.manager.eventbus.event.OneClickPayPalCancelEvent;
import com.renrafen.vending.manager.eventbus.event.OneClickPayPalConfirmEvent;
import com.renrafen.vending.manager.eventbus.event.ResetCreditPackageChoosen;
import com.renrafen.vending.manager.multiwallet.MultiWalletManager;
import com.renrafen.vending.manager.payments.CloudpaymentsManager;
import com.renrafen.vending.manager.preferences.SharedPreferenceManager;
import com.renrafen.vending.model.singlerow.RowItem;
import com.renrafen.vending.model.singlerow.WalletRowItem;
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.adapter.SheetItemsListAdapter;
import com.renrafen.vending.ui.fragment.CreditRechargeFragment;
import com.renrafen.vending.ui.widget.bottomsheet.BottomSheetListDialog;
import com.renrafen.vending.ui.widget.custom.CustomTypefaceSpan;
import com.renrafen.vending.ui.widget.dialogs.ConfirmOneClickDialog;
import com.renrafen.vending.ui.widget.dialogs.ErrorDialog;
import com.renrafen.vending.ui.widget.dialogs.XPayNoticeDialog;
import com.renrafen.vending.util.ViewUtil;
import com.renrafen.vending.util.logger.EventsLog;
import com.renrafen.vending.util.logger.LoggableEvents;
import com.renrafen.vending.util.logger.logdatamodel.OnlinePaymentFinalizeData;
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.cloudpayments.sdk.configuration.CloudpaymentsSDK;

public class CreditRechargeActivity extends SingleFragmentActivity implements ErrorDialog.ErrorDialogListener,
        ConfirmOneClickDialog.ConfirmOneClickDialogListener, XPayNoticeDialog.XPayNoticeDialogListener, BottomSheetListDialog.OnBottomSheetListDialogListener {

    /**
     * Result code set on the returned Intent when the user leaves through the up arrow or back, so
     * the caller can tell this exit apart from others.
     */
    public static final int FROM_OPTION_ITEM_SELECTED = 111;
    public static final String CHANGE_WALLET_MESSAGE_TAG = "CHANGE_WALLET_MESSAGE_TAG";
    public static final String PAGOPA_ID = "PAGOPA_ID";
    /**
     * Intent extra keys read in createFragment; CREDIT_PACK_PRESET falls back to -1 when the extra
     * is absent, and PAGOPA_ID is null when absent.
     */
    public static final String CREDIT_PACK_PRESET = "CREDIT_PACK_PRESET";

    private static final String TAG = "CreditRechargeActivity";
    /**
     * Stops a second wallet bottom sheet from opening over the first. It is set when the sheet is
     * shown and cleared when a row is picked or the sheet reports onDismiss.
     */
    private boolean showBottomSheet;

    public DropInRequest dropInRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow_blue);
        getSupportActionBar().setHomeActionContentDescription(R.string.back_to_prev_page);

        Typeface gilroyRegular = ResourcesCompat.getFont(CreditRechargeActivity.this, R.font.gilroy_regular);
        SpannableStringBuilder title = new SpannableStringBuilder("");
        // The builder is empty, so the Gilroy span covers zero characters; with
        // SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at its end would take that font. As
        // written, the toolbar shows no title text.
        title.setSpan(new CustomTypefaceSpan("", gilroyRegular), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(title);
        changeToolbarBackground(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; events posted while the activity is paused are
        // not delivered here.
        BusManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    @Override
    protected Fragment createFragment(int currentDrawerIndex) {
        // The fragment receives the preset credit pack and the PagoPA id straight from the
        // launching Intent, so they must be set before this activity starts.
        return CreditRechargeFragment.newInstance(getIntent().getIntExtra(CREDIT_PACK_PRESET, -1), getIntent().getStringExtra(PAGOPA_ID));
    }

    @Override
    protected String getFragmentTag(int currentDrawerIndex) {
        return CreditRechargeFragment.TAG;
    }

    @Override
    protected Activity getActivityForDispatch() {
        return this;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same result code as onBackPressed, so both exits look alike to the caller.
                setResult(FROM_OPTION_ITEM_SELECTED, new Intent());
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onBuyEvent(CreditRechargeFragment.OnBuyEvent event){
        // try-with-resources closes the Realm after the wallet fields have been read; the entity
        // must not be used once the block ends.
        try (Realm realm = Realm.getDefaultInstance()){
            WalletRealmEntity entity = UserWalletDAO.getCurrentWallet(realm);
            if (entity != null){
                // With no current wallet nothing is posted and the buy event is dropped.
                BusManager.getInstance().post(new InitPaymentClient(event.creditPackage, entity.getWalletOnlineRechargeService()));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the one whose result carries CloudpaymentsSDK extras.
        if(requestCode == 3){
            if(resultCode == Activity.RESULT_CANCELED) {
                // The reset is posted through a main-looper Handler, so it runs after the current
                // result callback has returned rather than inside it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    BusManager.getInstance().post(new CloudpaymentsUIReset());
                });
            }
            else if(resultCode ==  Activity.RESULT_OK) {
                // The transaction id defaults to 0 when the extra is missing.
                long transactionId = data.getLongExtra(CloudpaymentsSDK.IntentKeys.TransactionId.name(), 0L);

                CloudpaymentsSDK.TransactionStatus status =(CloudpaymentsSDK.TransactionStatus) data.getSerializableExtra(CloudpaymentsSDK.IntentKeys.TransactionStatus.name());
                if (status != null) {
                    // The status name is compared case-insensitively with "succeeded"; any other
                    // status, or a null one, results in no finalize and no log.
                    if (status.name().equalsIgnoreCase("succeeded")){
                        try (Realm realm = Realm.getDefaultInstance()){
                            Log.v("CLOUDPAYMENTS", "from " + TAG + "- called finalize");
                            WalletRealmEntity entity = UserWalletDAO.getCurrentWallet(realm);
                            // Finalizes using the current wallet's currency code, credit and
                            // brand, then logs ONLINE_PAYMENT_FINALIZE with the same transaction
                            // id, tagged as Cloudpayments.
                            CloudpaymentsManager.INSTANCE.finalizeCloudpaymentsPayment(this, null, transactionId, entity.getWalletCurrencyCode(), entity.getWalletCredit(), entity.getWalletBrand(), null);
                            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.ONLINE_PAYMENT_FINALIZE, new OnlinePaymentFinalizeData(String.valueOf(transactionId), "CLOUDPAYMENTS"));
                        }
                    }
                }
            }
        } else if (requestCode == 1024) {
            // Any result for request code 1024 closes this activity.
            finish();
        }
    }

    @Override
    public void onDismiss(ErrorDialog dialog) {
        // The dialog's tag selects the follow-up. Token or connectivity errors hide the fragment's
        // progress bar. Rejected Braintree or XPay payments re-enable touch. Payment-not-enabled
        // closes the screen. The RBKMoney tag retries the payment setup. Other tags are ignored.
        if (dialog.getTag().equals("CLIENT_TOKEN_EMPTY") || dialog.getTag().equals("NO_INTERNET_CONNECTION_ERROR_DIALOG_TAG")) {
            BusManager.getInstance().post(new HandleProgressBarInCreditRechargeFragment(false));
        } else if (dialog.getTag().equals("BRAINTREE_PAYMENT_REJECTED") || dialog.getTag().equals("XPAY_PAYMENT_REJECTED")) {
            ViewUtil.enableDisableTouchInView(CreditRechargeActivity.this, true);
        } else if (dialog.getTag().equals("PAYMENT_NOT_ENABLE")) {
            finish();
        }else if(dialog.getTag().equals("RBKMONEY_DIALOG_TAG")){

            // The retry re-reads the credit currently selected in the fragment and posts
            // InitPaymentClient again with the current wallet's recharge service.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CreditRechargeFragment.TAG);
            if (fragment instanceof CreditRechargeFragment){
                BigDecimal creditSelected = ((CreditRechargeFragment) fragment).getCreditSelected();
                try (Realm realm = Realm.getDefaultInstance()) {
                    WalletRealmEntity walletRealmEntity = UserWalletDAO.getCurrentWallet(realm);
                    BusManager.getInstance().post(new InitPaymentClient(creditSelected, walletRealmEntity.getWalletOnlineRechargeService()));
                }
            }

        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Guards the get(0) calls below against an empty fragment list.
        if (getSupportFragmentManager().getFragments().isEmpty()) return;
        // Acts only when the first fragment is the recharge fragment and the incoming URI has a
        // paymentId query parameter; that id is handed to the fragment to finalize the Satispay
        // payment.
        if (getSupportFragmentManager().getFragments().get(0) != null && intent.getData() != null && getSupportFragmentManager().getFragments().get(0) instanceof CreditRechargeFragment && (intent.getData().getQueryParameter("paymentId") != null)) {
            CreditRechargeFragment fragment = (CreditRechargeFragment) getSupportFragmentManager().getFragments().get(0);
            fragment.finalizeSatispay(intent.getData().getQueryParameter("paymentId"));
        }
    }


    /**
     * Entry point for confirming a chosen credit amount. If the legal content for the wallet's
     * brand has not been accepted, it opens PrivacyAndTermsActivity. Otherwise it starts the
     * payment client, or shows the not-enabled notice when the wallet has no recharge service.
     */
    public void confirm(BigDecimal creditSelected) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity walletRealmEntity = UserWalletDAO.getCurrentWallet(realm);
            if (walletRealmEntity != null) {
                PrivacyAndTermsRealmEntity privacyAndTermsRealmEntity = PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(walletRealmEntity.getWalletBrand(), realm);

                // The consent check applies only when a privacy-and-terms record exists for the
                // brand, and it is skipped for wallet brand "600".
                if (privacyAndTermsRealmEntity != null && !privacyAndTermsRealmEntity.getLegalContentAccepted() && !privacyAndTermsRealmEntity.getWalletBrand().equals("600")) {
                    Intent intent = new Intent(CreditRechargeActivity.this, PrivacyAndTermsActivity.class);
                    intent.putExtra("WALLET_BRAND", walletRealmEntity.getWalletBrand());
                    // No payment is started on this path; the user has to confirm again after
                    // returning from the terms screen.
                    startActivity(intent);
                } else if (walletRealmEntity.getWalletOnlineRechargeService() != null) {
                    BusManager.getInstance().post(new InitPaymentClient(creditSelected, walletRealmEntity.getWalletOnlineRechargeService()));
                } else {
                    // Looks the dialog up by tag first, so repeated confirms don't stack several
                    // copies of the same notice.
                    Fragment paymentNotEnabledNotice = getSupportFragmentManager().findFragmentByTag("PAYMENT_NOT_ENABLE");
                    if (paymentNotEnabledNotice == null) {
                        ErrorDialog.newInstance(getString(R.string.braintree_payment_not_enabled),
                                getString(R.string.notice_dialog_title)).show(getSupportFragmentManager(), "PAYMENT_NOT_ENABLE");
                    }
                }
            }
        }
    }

    public void changeWalletOnRecharge(boolean showMessage) {
        // With showMessage true, only the notice is shown and the wallet picker is not opened;
        // with false, the bottom sheet opens directly.
        if (showMessage) {
            Fragment changeWalletMessageFragment = getSupportFragmentManager().findFragmentByTag(CHANGE_WALLET_MESSAGE_TAG);
            if (changeWalletMessageFragment == null) {
                ErrorDialog.newInstance(getString(R.string.change_wallet_during_recharge_message),
                        getString(R.string.notice_dialog_title)).show(getSupportFragmentManager(), CHANGE_WALLET_MESSAGE_TAG);
            }
        } else {
            showBottomSheetMenu();
        }
    }

    public void showBottomSheetMenu() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Builds one row per other active wallet, keeping each wallet's brand for the switch
            // that follows and its name for display.
            List<WalletRealmEntity> entityList = UserWalletDAO.getOtherActiveWalletsNoLastUpdate(realm);
            List<RowItem> listItem = new ArrayList<>();
            for (WalletRealmEntity walletItem : entityList) {
                listItem.add(new WalletRowItem(walletItem.getWalletBrand(), walletItem.getWalletName()));
            }

            // A new dialog is built on every call, but it is shown only when no sheet is already
            // open.
            BottomSheetListDialog bottomSheetListDialog = new BottomSheetListDialog(CreditRechargeActivity.this, R.string.title_bottom_sheet_choose_wallet, this);

            if (!showBottomSheet) {
                showBottomSheet = true;
                bottomSheetListDialog.show(new SheetItemsListAdapter(listItem, rowItem -> {
                    showBottomSheet = false;
                    bottomSheetListDialog.dismiss();
                    // Makes the picked wallet current for the logged-in user, recorded as a
                    // user-initiated wallet change.
                    MultiWalletManager.saveCurrentWalletWithUserId(((WalletRowItem) rowItem).getWalletBrand(), UserDAO.getLoggedUserId(), false, SwitchWalletType.USER_CHANGE_WALLET, CreditRechargeActivity.this, true);

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(CreditRechargeFragment.TAG);
                    if (fragment instanceof CreditRechargeFragment) {
                        BigDecimal creditSelected = ((CreditRechargeFragment) fragment).getCreditSelected();

                        // When the wallet count reported by the DAO is exactly 1, payment for the
                        // already selected credit starts immediately on the new current wallet.
                        // Otherwise the fragment is told to reset its chosen package.
                        if (UserWalletDAO.walletsSize() == 1) {
                            // A separate Realm is opened because this lambda runs later, after the
                            // outer try block has already closed its instance.
                            try (Realm callbackRealm = Realm.getDefaultInstance()) {
                                WalletRealmEntity walletRealmEntity = UserWalletDAO.getCurrentWallet(callbackRealm);
                                if (walletRealmEntity != null && walletRealmEntity.getWalletOnlineRechargeService() != null) {
                                    BusManager.getInstance().post(new InitPaymentClient(creditSelected, walletRealmEntity.getWalletOnlineRechargeService()));
                                } else {
                                    Fragment paymentNotEnabledNotice = getSupportFragmentManager().findFragmentByTag("PAYMENT_NOT_ENABLE");
                                    if (paymentNotEnabledNotice == null) {
                                        ErrorDialog.newInstance(getString(R.string.braintree_payment_not_enabled),
                                                getString(R.string.notice_dialog_title)).show(getSupportFragmentManager(), "PAYMENT_NOT_ENABLE");
                                    }
                                }
                            }
                        } else {
                            BusManager.getInstance().post(new ResetCreditPackageChoosen());
                        }
                    }
                }));
            }
        }
    }

    @Override
    public void onBackPressed() {
        CreditRechargeFragment fragment = (CreditRechargeFragment) getSupportFragmentManager().findFragmentByTag(CreditRechargeFragment.TAG);
        // Back does nothing while the fragment has back press disabled. Otherwise touch is
        // re-enabled and the screen closes with FROM_OPTION_ITEM_SELECTED.
        if (!fragment.ismDisableBackpress()) {
            ViewUtil.enableDisableTouchInView(CreditRechargeActivity.this, true);
            setResult(FROM_OPTION_ITEM_SELECTED, new Intent());
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onOneClickPositiveButton(String loginUser, String loginPassword, String clientId, int requestNonce, String token, boolean deviceDataCollected, String clientInfo) {
        // Forwards the one-click PayPal confirmation fields unchanged to whichever subscriber
        // handles OneClickPayPalConfirmEvent.
        BusManager.getInstance().post(new OneClickPayPalConfirmEvent(loginUser, loginPassword, clientId, requestNonce, token, deviceDataCollected, clientInfo));
    }

    @Override
    public void onOneClickNegativeButton() {
        BusManager.getInstance().post(new OneClickPayPalCancelEvent());
    }

    @Override
    public void onOK(XPayNoticeDialog dialog) {
        // The dialog's click flag decides whether the stored one-click event or the stored
        // first-payment event is re-posted.
        if (dialog.isOnClick()) {
            BusManager.getInstance().post(new HandleOpenXpayOneClickClientEvent(dialog.getOpenXpayOneClickClientEvent()));
        } else {
            BusManager.getInstance().post(new HandleOpenXpayFirstPaymentEvent(dialog.getOpenXpayFirstPaymentEvent()));
        }
    }

    @Override
    public void onDontShowAgain(XPayNoticeDialog dialog, boolean isChecked) {
        // Stores the "don't show again" checkbox under NOTIFICATION_CREDIT_DIALOG_SHOWN each time
        // it changes.
        SharedPreferenceManager.get().save("NOTIFICATION_CREDIT_DIALOG_SHOWN", isChecked);
    }

    @Override
    public void onDismiss() {
        // Bottom-sheet dismissal clears the guard, so a later call to showBottomSheetMenu can open
        // the picker again.
        showBottomSheet = false;
    }

}
