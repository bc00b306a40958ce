/*
 * Shows a wallet's privacy and consent switches, and works in one of two modes chosen by the
 * ABOUT_INFO argument. In about-info mode the stored consents are loaded from Realm, and each
 * switch tap checks for a connection, shows the spinner and calls the host activity right away.
 * Otherwise the switches only refresh their texts, and the confirm button posts one
 * ConfirmWalletPrivacy event holding a snapshot of all switches. Replies come back over the Otto
 * bus while the fragment is resumed. They hide the spinner, roll back the last tapped switch, or
 * carry the answer from the promo confirmation dialog.
 */
package com.renrafen.vending.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.binaryfork.spanny.Spanny;
import com.renrafen.vending.R;
import com.renrafen.vending.manager.CrashlyticsManager;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.ConfirmWalletPrivacy;
import com.renrafen.vending.manager.eventbus.event.HandlePrivacyAndTermsMsgEvent;
import com.renrafen.vending.manager.eventbus.event.OpenChooseWalletBottomSheetEvent;
import com.renrafen.vending.manager.eventbus.event.OpenPromoAuthWalletDialog;
import com.renrafen.vending.manager.eventbus.event.PromoAuthAccessWalletEvent;
import com.renrafen.vending.manager.eventbus.event.PromoAuthWalletEvent;
import com.renrafen.vending.manager.eventbus.event.RemoveLoadingSpinnerEvent;
import com.renrafen.vending.manager.eventbus.event.RollbackSwitchSelected;
import com.renrafen.vending.model.dto.WalletPrivacyAndTermsModel;
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity;
import com.renrafen.vending.persistence.entity.UserRealmEntity;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.activity.PrivacyPolicyActivity;
import com.renrafen.vending.ui.utils.Alert;
import com.renrafen.vending.ui.widget.custom.CustomTypefaceSpan;
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager;
import com.renrafen.vending.util.OSUtils;
import com.renrafen.vending.util.exceptions.UserNotFoundException;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

public class WalletPrivacyAndTermsFragment extends TrackedFragment {

    /**
     * Name of this class, usable as a tag for the fragment or for logs.
     */
    public final static String TAG = WalletPrivacyAndTermsFragment.class.getName();
    /**
     * Key of a boolean argument; when true the fragment runs in about-info mode.
     */
    public static final String ABOUT_INFO = "ABOUT_INFO";
    /**
     * Key of the wallet brand argument, used for the Realm lookups, the listener calls and the
     * privacy policy intent.
     */
    public static final String WALLET_BRAND = "WALLET_BRAND";
    public static final String BLE_NAME = "BLE_NAME";
    public static final String SWITCH_WALLET_TYPE = "SWITCH_WALLET_TYPE";


    private ConstraintLayout mSwitchWalletIcon;
    private ConstraintLayout mConfirmButton;
    private ImageView mPrivacyButton;
    private Toolbar toolbar;

    private ConstraintLayout mPrivacyRow;

    private SwitchCompat mPrivacyPolicySwitch;
    private SwitchCompat mPromoSwitch;
    private SwitchCompat mStatisticSearchSwitch;
    private SwitchCompat mThirdPartSwitch;
    private SwitchCompat mPromoWithoutProfilingSwitch;
    /**
     * Last switch tapped in about-info mode while online, so that a rollback or a dialog answer
     * knows which switch to act on; null until the first such tap.
     */
    private SwitchCompat mSwitchSelected;
    private TextView mPrivacy;
    private TextView mPromoMsg;
    private TextView mPromoWithoutProfilingMsg;
    private TextView mStatisticSearchMsg;
    private TextView mThirdPartMsg;
    private TextView mWalletName;


    private ImageView mOverlay;
    private ProgressBar mSpinner;

    /**
     * True when the promo switch was tapped last and false for the promo-without-profiling switch;
     * onPromoAuthWalletEvent uses it to pick the listener method.
     */
    private boolean mWithProfiling;



    /**
     * Host activity cast in onAttach, set only in about-info mode; the click handlers call it only
     * inside their ABOUT_INFO branches.
     */
    private UpdateWalletPrivacyAndTermsInterface privacyAndTermsListener;

    @Override
    public void onResume() {
        super.onResume();
        // The bus is registered only from resume to pause, so events posted while the fragment is
        // paused are not delivered to it.
        BusManager.getInstance().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getArguments() != null && getArguments().getBoolean(ABOUT_INFO)){
            // Throws ClassCastException if the host activity does not implement the interface.
            privacyAndTermsListener = (UpdateWalletPrivacyAndTermsInterface) context;
        }
    }

    /*
    set privacy and terms instance in the UI
     */
    private void handlePrivacyAndTermsSettings() {
        // Try-with-resources closes the Realm, so the entity getters must be read inside this
        // block.
        try (Realm defaultInstance = Realm.getDefaultInstance()) {
            PrivacyAndTermsRealmEntity privacyAndTerms = PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(getArguments().getString(WALLET_BRAND),defaultInstance);
            UserRealmEntity user = UserDAO.getUser(defaultInstance);
            if(privacyAndTerms != null && user != null){
                // setChecked does not fire the click listeners, so loading stored values sends no
                // update back to the host; if either entity is null the switches keep their layout
                // state.
                mPrivacyPolicySwitch.setChecked(privacyAndTerms.getLegalContentAccepted());
                if(mStatisticSearchSwitch != null) {
                    mStatisticSearchSwitch.setChecked(privacyAndTerms.getPersonalDataElaboration());
                }
                mPromoSwitch.setChecked(privacyAndTerms.getPromotionalCommunication());
                mPromoWithoutProfilingSwitch.setChecked(privacyAndTerms.getPromotionalNoProfilingCommunication());
                mThirdPartSwitch.setChecked(privacyAndTerms.getPersonalDataTransfer());
            }
            // The statistic text depends on the switch state, so it is rebuilt after the switches
            // are set.
            if(mStatisticSearchSwitch != null) {
                handleStatistcSearchMsg();
            }

        } catch (UserNotFoundException e) {
            // A missing user is only printed; the switches keep whatever state they had.
            e.printStackTrace();
        }
    }

    /**
     * Builds the statistic consent text: the agreement, then the check-info hint in the primary
     * colour only while the switch is off (an empty string when on), then " optional" in bold at
     * 0.8 size in the primary colour.
     */
    private void handleStatistcSearchMsg() {
        if(mStatisticSearchMsg != null) {
            Spanny spanny = new Spanny(getString(R.string.statistic_research_agreement))
                    .append(mStatisticSearchSwitch.isChecked()?"":getString(R.string.statistic_research_agreement_check_info),
                            new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)))
                    .append(" " + getString(R.string.optional),
                            new CustomTypefaceSpan(R.font.gilroy_bold, getContext()),
                            new RelativeSizeSpan(0.8f),
                            new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
            mStatisticSearchMsg.setText(spanny);
        }
    }

    private void handlePromoMsg() {
        // the same span instances are applied to both messages
        Object[] spans = {new CustomTypefaceSpan(R.font.gilroy_bold, getContext()),
                new RelativeSizeSpan(0.8f),
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary))};
        Spanny spanny = new Spanny(getString(R.string.promo_agreement_checked_wallet))
                .append(" " + getString(R.string.optional), spans);
        mPromoMsg.setText(spanny);

        Spanny spanny1 = new Spanny(getString(R.string.promo_without_profiling_msg))
                .append(" " + getString(R.string.optional), spans);
        mPromoWithoutProfilingMsg.setText(spanny1);
    }

    /**
     * Builds the third-party text with the same bold, 0.8 size, primary colour " optional" suffix.
     * It is called once at view creation because its text does not depend on the switch state.
     */
    private void handleThirdPartMsg() {
        Spanny spanny = new Spanny(getString(R.string.third_part_agreement))
                .append(" " + getString(R.string.optional),new CustomTypefaceSpan(R.font.gilroy_bold, getContext()),
                        new RelativeSizeSpan(0.8f),
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
        mThirdPartMsg.setText(spanny);
    }



    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring the registration in onResume.
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads getArguments() without a null check further down, so the arguments must be set
        // before the view is created.
        View view = inflater.inflate(R.layout.fragment_wallet_privacy_terms, container, false);

        mPrivacy = view.findViewById(R.id.privacyPolicy_msg);
        mPromoMsg = view.findViewById(R.id.promo_msg);
        mStatisticSearchMsg = view.findViewById(R.id.static_search_msg);
        mConfirmButton = view.findViewById(R.id.confirmButton);

        mPrivacyPolicySwitch = view.findViewById(R.id.privacyPolicy_switch);
        mPromoSwitch = view.findViewById(R.id.promo_switch);
        mStatisticSearchSwitch = view.findViewById(R.id.static_search_switch);

        mOverlay = view.findViewById(R.id.overlay);
        mSpinner = view.findViewById(R.id.spinner);
        mWalletName = view.findViewById(R.id.walletName);

        mSwitchWalletIcon = view.findViewById(R.id.switchWalletIcon);

        mThirdPartSwitch = view.findViewById(R.id.third_part_switch);
        mThirdPartMsg = view.findViewById(R.id.third_part_msg);
        mPromoWithoutProfilingMsg = view.findViewById(R.id.promo_without_profiling_msg);
        mPromoWithoutProfilingSwitch = view.findViewById(R.id.promo_without_profiling_switch);

        toolbar = view.findViewById(R.id.toolbar);
        mPrivacyRow = view.findViewById(R.id.privacy_row);
        mPrivacyButton = view.findViewById(R.id.privacy_button);
        // make the overlay clickable so it swallows touches while shown
        mOverlay.setOnClickListener(null);

        // Privacy label: a title line, then the message on a new line, underlined and in bold.
        Spanny spanny = new Spanny(getString(R.string.privacy_title))
                .append("\n"+getString(R.string.privacy_msg),new UnderlineSpan(),
                        new CustomTypefaceSpan(R.font.gilroy_bold, getContext()));
        mPrivacy.setText(spanny);
        handlePromoMsg();
        handleStatistcSearchMsg();
        handleThirdPartMsg();
        handleWalletName();

        // In about-info mode the stored consents overwrite the layout defaults before the
        // listeners are attached.
        if(getArguments().getBoolean(ABOUT_INFO)) {
            handlePrivacyAndTermsSettings();
        }

        if(getArguments().getBoolean(ABOUT_INFO)){
            //WHEN THE PAGE LOAD FROM ABOUT INFO WE MUST DISABLED PRIVACY POLICY FIELD
            // AND REMOVE CONFIRM BUTTON FOR SHOWING SWITCH WALLET BUTTON
            mPrivacyPolicySwitch.setEnabled(false);
            mSwitchWalletIcon.setVisibility(View.VISIBLE);
            mConfirmButton.setVisibility(View.GONE);
            // The wallet-choice bottom sheet is asked for over the bus with a null payload.
            mSwitchWalletIcon.setOnClickListener((v)-> BusManager.getInstance().post(new OpenChooseWalletBottomSheetEvent(null)));
        }else {
            mSwitchWalletIcon.setVisibility(View.GONE);
            mSwitchWalletIcon.setOnClickListener(null);
            mPrivacyButton.setVisibility(View.GONE);
            mPrivacyPolicySwitch.setVisibility(View.VISIBLE);
            mConfirmButton.setVisibility(View.VISIBLE);
        }


        // The privacy switch enables this button (see enableButton). Both promo switches must be
        // on to confirm straight away; otherwise the dialog is opened with true, and its answer
        // comes back as PromoAuthAccessWalletEvent.
        mConfirmButton.setOnClickListener((view1)-> {
            if (mPromoSwitch.isChecked() && mPromoWithoutProfilingSwitch.isChecked()) {
                showLoadingSpinner(View.VISIBLE);
                // With no brand argument the spinner stays visible and no event is posted.
                if(getArguments()!=null && getArguments().getString(WALLET_BRAND)!=null){
                    BusManager.getInstance().post(new ConfirmWalletPrivacy(getPrivacyAndTermsModel(),
                            getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME)));
                }
            }else{
                BusManager.getInstance().post(new OpenPromoAuthWalletDialog(true));
            }
        });

        // The message, the row and the icon all open the same policy screen with HAVE_TO_ACCEPT
        // set to false and the wallet brand.
        mPrivacy.setOnClickListener((view1)->{
            Intent i = new Intent(getActivity(), PrivacyPolicyActivity.class);
            i.putExtra("HAVE_TO_ACCEPT", false);
            i.putExtra(WALLET_BRAND, getArguments().getString(WALLET_BRAND));
            startActivity(i);
        });
        mPrivacyRow.setOnClickListener((view1)->{
            Intent i = new Intent(getActivity(), PrivacyPolicyActivity.class);
            i.putExtra("HAVE_TO_ACCEPT", false);
            i.putExtra(WALLET_BRAND, getArguments().getString(WALLET_BRAND));
            startActivity(i);
        });
        mPrivacyButton.setOnClickListener((view1)->{
            Intent i = new Intent(getActivity(), PrivacyPolicyActivity.class);
            i.putExtra("HAVE_TO_ACCEPT", false);
            i.putExtra(WALLET_BRAND, getArguments().getString(WALLET_BRAND));
            startActivity(i);
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Returning true on ACTION_MOVE swallows drag moves, so the thumb cannot be dragged; a tap
        // still reaches the click listener below.
        mPromoSwitch.setOnTouchListener((v, event) -> (event.getActionMasked() == MotionEvent.ACTION_MOVE));
        // When this click runs, the switch has already flipped, so isChecked() is the new state
        // the user asked for.
        mPromoSwitch.setOnClickListener((view1)->{
            mWithProfiling = true;
            if(getArguments().getBoolean(ABOUT_INFO)) {
                if (OSUtils.hasInternetConnection(getActivity())) {
                    mSwitchSelected = mPromoSwitch;
                    // Turning promo on is sent at once. Turning it off first asks for confirmation
                    // through the dialog, whose answer arrives as PromoAuthWalletEvent and uses
                    // mSwitchSelected and mWithProfiling.
                    if (mPromoSwitch.isChecked()) {
                        showLoadingSpinner(View.VISIBLE);
                        privacyAndTermsListener.updateWalletPromo(mPromoSwitch.isChecked(), getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME));
                    }else{
                        BusManager.getInstance().post(new OpenPromoAuthWalletDialog(false));
                    }
                }else{
                    // Offline: the flip is undone and an alert is shown, so the switch still
                    // matches the stored value.
                    mPromoSwitch.setChecked(!mPromoSwitch.isChecked());
                    AlertDialogManager.INSTANCE.showNewAlertDialog(requireActivity(), new Alert.FullscreenWithMessage(R.string.notice_dialog_title,
                                    getString(R.string.error_no_internet_connection), R.string.generic_close, null, null, null,
                                    null),
                            null);
                }
            } else {
                // Outside about-info mode the text is only refreshed; the value is read later by
                // getPrivacyAndTermsModel.
                handlePromoMsg();
            }
        });

        // Same flow as the promo switch, but mWithProfiling is set to false so a dialog answer
        // goes to updateWalletPromoWithoutProfiling. No drag-blocking touch listener is set on
        // this switch.
        mPromoWithoutProfilingSwitch.setOnClickListener((view1)-> {
            mWithProfiling = false;
            if(getArguments().getBoolean(ABOUT_INFO)) {
                if (OSUtils.hasInternetConnection(getActivity())) {
                    mSwitchSelected = mPromoWithoutProfilingSwitch;
                    if (mPromoWithoutProfilingSwitch.isChecked()) {
                        showLoadingSpinner(View.VISIBLE);
                        privacyAndTermsListener.updateWalletPromoWithoutProfiling(mPromoWithoutProfilingSwitch.isChecked(), getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME));
                    } else {
                        BusManager.getInstance().post(new OpenPromoAuthWalletDialog(false));
                    }
                }else{
                    mPromoWithoutProfilingSwitch.setChecked(!mPromoWithoutProfilingSwitch.isChecked());
                    AlertDialogManager.INSTANCE.showNewAlertDialog(requireActivity(), new Alert.FullscreenWithMessage(R.string.notice_dialog_title,
                                    getString(R.string.error_no_internet_connection), R.string.generic_close, null, null, null,
                                    null),
                            null);
                }
            }else {
                handlePromoMsg();
            }
        });

        // The layout may not contain the statistic switch, so every use of it is null-guarded.
        if(mStatisticSearchSwitch != null) {
            mStatisticSearchSwitch.setOnTouchListener((v, event) -> (event.getActionMasked() == MotionEvent.ACTION_MOVE));
            mStatisticSearchSwitch.setOnClickListener((view1) -> {
                if (getArguments().getBoolean(ABOUT_INFO)) {
                    if (OSUtils.hasInternetConnection(getActivity())) {
                        // No confirmation dialog here: both on and off are sent right away with
                        // the new state.
                        showLoadingSpinner(View.VISIBLE);
                        mSwitchSelected = mStatisticSearchSwitch;
                        privacyAndTermsListener.updateWalletStatisticSearch(mStatisticSearchSwitch.isChecked(), getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME));
                    } else {
                        mStatisticSearchSwitch.setChecked(!mStatisticSearchSwitch.isChecked());
                        AlertDialogManager.INSTANCE.showNewAlertDialog(requireActivity(), new Alert.FullscreenWithMessage(R.string.notice_dialog_title,
                                        getString(R.string.error_no_internet_connection), R.string.generic_close, null, null, null,
                                        null),
                                null);
                    }
                } else {
                    handleStatistcSearchMsg();
                }

            });
        }

        mThirdPartSwitch.setOnTouchListener((v, event) -> (event.getActionMasked() == MotionEvent.ACTION_MOVE));
        // Same about-info flow as the statistic switch; outside that mode a tap does nothing
        // extra, since the third-party text is fixed.
        mThirdPartSwitch.setOnClickListener((view1)-> {
            if(getArguments().getBoolean(ABOUT_INFO)) {
                if (OSUtils.hasInternetConnection(getActivity())) {
                    showLoadingSpinner(View.VISIBLE);
                    mSwitchSelected = mThirdPartSwitch;
                    privacyAndTermsListener.updateWalletThirdPartSwitch(mThirdPartSwitch.isChecked(), getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME));
                }else{
                    mThirdPartSwitch.setChecked(!mThirdPartSwitch.isChecked());
                    AlertDialogManager.INSTANCE.showNewAlertDialog(requireActivity(), new Alert.FullscreenWithMessage(R.string.notice_dialog_title,
                                    getString(R.string.error_no_internet_connection), R.string.generic_close, null, null, null,
                                    null),
                            null);
                }
            }
        });

        mPrivacyPolicySwitch.setOnTouchListener((v, event) -> (event.getActionMasked() == MotionEvent.ACTION_MOVE));
        // Re-evaluated after each tap and once below, so the confirm button starts disabled unless
        // the privacy switch starts checked.
        mPrivacyPolicySwitch.setOnClickListener((view1) -> enableButton());
        enableButton();
        return view;
    }

    /**
     * Confirm is enabled exactly when the privacy switch is on.
     */
    private void enableButton() {
        if (mPrivacyPolicySwitch.isChecked()) {
            mConfirmButton.setEnabled(true);
        } else {
            mConfirmButton.setEnabled(false);
        }

    }

    /**
     * Snapshot of the current switch states for ConfirmWalletPrivacy; if the statistic switch is
     * absent, that field keeps the model's own default.
     */
    private WalletPrivacyAndTermsModel getPrivacyAndTermsModel() {
        WalletPrivacyAndTermsModel model = new WalletPrivacyAndTermsModel();
        model.setLegalContentAccepted(mPrivacyPolicySwitch.isChecked());
        if(mStatisticSearchSwitch != null) {
            model.setPersonalDataElaboration(mStatisticSearchSwitch.isChecked());
        }
        model.setPromotionalCommunication(mPromoSwitch.isChecked());
        model.setPromotionalNoProfilingCommunication(mPromoWithoutProfilingSwitch.isChecked());
        model.setPersonalDataTransfer(mThirdPartSwitch.isChecked());
        return model;
    }

    /**
     * A wallet not found for the brand makes getWalletName throw; that exception, like any other
     * here, is printed and reported, and the name stays unset.
     */
    private void handleWalletName() {
        try (Realm defaultInstance = Realm.getDefaultInstance()) {
            WalletRealmEntity walletRealmEntity = UserWalletDAO.getWalletByBrand(getArguments().getString(WALLET_BRAND),defaultInstance);
            mWalletName.setText(walletRealmEntity.getWalletName());
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsManager.INSTANCE.reportException(e);
        }
    }

    /**
     * Returns a fragment without arguments; the caller must supply a bundle with the keys above
     * before the view is created.
     */
    public static WalletPrivacyAndTermsFragment newInstance() {
        return new WalletPrivacyAndTermsFragment();
    }


    @Override
    protected String getScreenName() {
        // Screen name taken from a string resource.
        return getString(R.string.Analytics_PrivacyAndTerms);
    }


    /**
     * Implemented by the host activity in about-info mode; each method gets the new switch state
     * plus the brand and BLE name arguments.
     */
    public interface UpdateWalletPrivacyAndTermsInterface {

        void updateWalletPromo(boolean active,String brand, String bleName);

        void updateWalletPromoWithoutProfiling(boolean active, String brand, String bleName);

        void updateWalletStatisticSearch(boolean active, String brand, String bleName);

        void updateWalletThirdPartSwitch(boolean active, String brand, String bleName);

    }

    /**
     * The overlay and spinner always share one visibility; the clickable overlay blocks taps on
     * the switches while the spinner shows.
     */
    private void showLoadingSpinner(int visibility) {
        mOverlay.setVisibility(visibility);
        mSpinner.setVisibility(visibility);
    }

    @Subscribe
    public void onRemoveLoadingSpinnerEvent(RemoveLoadingSpinnerEvent msg) {
        removeLoadingSpinner();
    }

    @Subscribe
    public void onHandlePrivacyAndTermsMsgEvent (HandlePrivacyAndTermsMsgEvent msg) {
        // Rebuilds only the statistic text, which is the only one of these texts that depends on a
        // switch state.
        handleStatistcSearchMsg();
    }

    @Subscribe
    public void onRollbackSwitchSelected(RollbackSwitchSelected msg){
        // Flips the last tapped switch back to its previous state; does nothing before any
        // about-info tap has set mSwitchSelected.
        if(mSwitchSelected != null) { mSwitchSelected.setChecked(!mSwitchSelected.isChecked()); }
    }

    @Subscribe
    public void onPromoAuthWalletEvent(PromoAuthWalletEvent msg) {
        // Answer from the promo dialog: confirm sends the switch's current state, unchecked after
        // an off-tap, to the method chosen by mWithProfiling; decline flips the switch back on.
        if (msg.confirm) {
            showLoadingSpinner(View.VISIBLE);
            if(mWithProfiling) {
                privacyAndTermsListener.updateWalletPromo(mSwitchSelected.isChecked(), getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME));
            }else{
                privacyAndTermsListener.updateWalletPromoWithoutProfiling(mSwitchSelected.isChecked(), getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME));
            }
        }else {
            mSwitchSelected.setChecked(!mSwitchSelected.isChecked());
        }
    }

    @Subscribe
    public void onPromoAuthAccessWalletEvent(PromoAuthAccessWalletEvent msg) {
        // Answer from the dialog opened by the confirm button: confirm posts the same
        // ConfirmWalletPrivacy event as the direct path; decline changes nothing.
        if (msg.confirm) {
            showLoadingSpinner(View.VISIBLE);
            if(getArguments()!=null && getArguments().getString(WALLET_BRAND)!=null){
                BusManager.getInstance().post(new ConfirmWalletPrivacy(getPrivacyAndTermsModel(),
                        getArguments().getString(WALLET_BRAND), getArguments().getString(BLE_NAME)));
            }
        }
    }



    /**
     * Public entry for hiding the overlay and spinner, also reached through
     * RemoveLoadingSpinnerEvent.
     */
    public void removeLoadingSpinner() {
        showLoadingSpinner(View.GONE);
    }

}
