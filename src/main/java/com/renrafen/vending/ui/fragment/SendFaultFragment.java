/*
 * Collects a fault report: the current wallet, read from Realm, and a free-text description, under
 * a toolbar title chosen from the fault code passed as an argument. The send button calls
 * sendFault() on a hosting SendFaultActivity, and the OnSendProblemListener methods pack the form
 * into a FaultProblemInfo. setWalletChoosen swaps the wallet and setLoading toggles a spinner
 * overlay. The fragment is registered on BusManager only between onResume and onPause. Focus and
 * click listeners swap the borders of the description and wallet boxes and hide the soft keyboard.
 */
package com.renrafen.vending.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.model.FaultProblemInfo;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.activity.SendFaultActivity;
import com.renrafen.vending.util.WidgetUtil;

import io.realm.Realm;

public class SendFaultFragment extends TrackedFragment implements SendFaultActivity.OnSendProblemListener {

    public static final String TAG = "SendFaultFragment";
    private ConstraintLayout mHeaderContainer, mWalletChoosenContainer, mDescriptionText;
    private TextView mWalletChoosenTitle, mDescriptionTitle, mToolbarTitle;
    private Button mSendReport;
    private FrameLayout mSpinnerContainer;
    private ProgressBar mSpinner;
    private EditText mEditTextWalletChoosen, mEditDescription;
    private Toolbar mToolbar;
    /**
     * Brand of the selected wallet, which the report carries instead of the displayed name. It is
     * set by fillCurrentWallet or setWalletChoosen and stays null when no wallet exists.
     */
    private String mWalletBrandChoosen;

    /**
     * The fault code is stored under EXTRA_VM_FAULT_TYPE and read back in handleFragmentHeader to
     * pick the toolbar title.
     */
    public static SendFaultFragment newInstance(String vmFault) {

        SendFaultFragment fragment = new SendFaultFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_VM_FAULT_TYPE", vmFault);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    protected String getScreenName() {
        return getString(com.renrafen.vending.R.string.Analytics_ReportSendFault);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the fragment is on the bus
        // only while it is resumed.
        BusManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(com.renrafen.vending.R.layout.fragment_send_fault, container, false);

        mWalletChoosenTitle = layout.findViewById(com.renrafen.vending.R.id.walletText);
        mEditTextWalletChoosen = layout.findViewById(com.renrafen.vending.R.id.walletChoosen);
        mDescriptionTitle = layout.findViewById(com.renrafen.vending.R.id.descriptionTitle);
        mEditDescription = layout.findViewById(com.renrafen.vending.R.id.descriptionEditText);

        // Sets the input type to the no-suggestions flag alone, so the keyboard offers no word
        // suggestions for the wallet field.
        mEditTextWalletChoosen.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        mToolbar = layout.findViewById(com.renrafen.vending.R.id.faultToolbar);
        mToolbarTitle = layout.findViewById(com.renrafen.vending.R.id.toolbarTitle_txt);
        mHeaderContainer = layout.findViewById(com.renrafen.vending.R.id.headContainer);
        mWalletChoosenContainer = layout.findViewById(com.renrafen.vending.R.id.walletChoosenContainer);
        mDescriptionText = layout.findViewById(com.renrafen.vending.R.id.descriptionText);

        mSendReport = layout.findViewById(com.renrafen.vending.R.id.sendReport);

        mSpinnerContainer = layout.findViewById(com.renrafen.vending.R.id.spinnerContainer);
        mSpinner = layout.findViewById(com.renrafen.vending.R.id.spinner);



        // Runs only after every view has been looked up, because it may hide the wallet views and
        // disable mSendReport. With no wallet, the report cannot be sent.
        fillCurrentWallet();

        // Focus gives the description box the primary-background border. Losing focus restores the
        // white one and hides the keyboard.
        mEditDescription.setOnFocusChangeListener((contextView, hasFocus) -> {

            if (hasFocus) {

                mDescriptionText.setBackground(getResources().getDrawable(com.renrafen.vending.R.drawable.bordered_grey_with_primary_bg));

            }

            else {

                mDescriptionText.setBackground(getResources().getDrawable(com.renrafen.vending.R.drawable.bordered_grey_with_white_bg));
                mEditDescription.clearFocus();
                WidgetUtil.hideSoftKeyboard(contextView, getActivity());

            }

        });

        // Tapping the description also resets the wallet box border and clears its focus, so only
        // one field looks active.
        mEditDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mWalletChoosenContainer.setBackground(getResources().getDrawable(com.renrafen.vending.R.drawable.bordered_grey_with_white_bg));
                mEditTextWalletChoosen.clearFocus();

            }
        });

        mSendReport.setOnClickListener(v -> {

            WidgetUtil.hideSoftKeyboard(v, requireActivity());

            // Sending is delegated to the host activity; under any other activity the tap only
            // hides the keyboard.
            if (requireActivity() instanceof SendFaultActivity) ((SendFaultActivity) requireActivity()).sendFault();

        });

        // A tap on the background clears both fields' focus and borders and closes the keyboard.
        layout.setOnClickListener(v -> {

            mDescriptionText.setBackground(getResources().getDrawable(com.renrafen.vending.R.drawable.bordered_grey_with_white_bg));
            mWalletChoosenContainer.setBackground(getResources().getDrawable(com.renrafen.vending.R.drawable.bordered_grey_with_white_bg));
            mEditTextWalletChoosen.clearFocus();
            mEditDescription.clearFocus();
            WidgetUtil.hideSoftKeyboard(v, getActivity());

        });


        mToolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        handleFragmentHeader();

        return layout;

    }

    /**
     * Reads the current wallet from a short-lived Realm instance. Only its name and brand strings
     * are kept after the instance closes.
     */
    private void fillCurrentWallet() {


        try (Realm realm = Realm.getDefaultInstance()) {

            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);

            if (wallet != null) {

                mEditTextWalletChoosen.setText(wallet.getWalletName());
                mWalletBrandChoosen = wallet.getWalletBrand();

            }

            else {

                mWalletChoosenTitle.setVisibility(View.GONE);
                mEditTextWalletChoosen.setVisibility(View.GONE);
                mWalletChoosenContainer.setVisibility(View.GONE);
                mSendReport.setEnabled(false);

            }

        }

    }

    private void handleFragmentHeader() {

        // Maps the fault code to a title; for example, FAULT_VM_ND shows vm_not_works_label. A
        // code that matches none of the four leaves the layout's default title.
        String mode = getArguments().getString("EXTRA_VM_FAULT_TYPE");

        if (!mode.isEmpty() && mode.equals("FAULT_VM_OFF")) mToolbarTitle.setText(com.renrafen.vending.R.string.vm_turn_off_label);
        else if (!mode.isEmpty() && mode.equals("FAULT_VM_ND")) mToolbarTitle.setText(com.renrafen.vending.R.string.vm_not_works_label);
        else if (!mode.isEmpty() && mode.equals("FAULT_LED_OFF")) mToolbarTitle.setText(com.renrafen.vending.R.string.box_all_leds_turn_off_label);
        else if (!mode.isEmpty() && mode.equals("FAULT_RED_LED_ON")) mToolbarTitle.setText(com.renrafen.vending.R.string.box_only_red_led_turn_on_label);

    }

    /**
     * Lets the caller replace the wallet: the brand goes into the report and the name into the
     * visible field.
     */
    public void setWalletChoosen(String mWalletBrandChoosen, String walletName) {

        this.mWalletBrandChoosen = mWalletBrandChoosen;
        mEditTextWalletChoosen.setText(walletName);

    }

    public String getmWalletBrandChoosen() {

        return mWalletBrandChoosen;

    }

    /**
     * True shows the spinner overlay in indeterminate mode; false hides the whole overlay.
     */
    public void setLoading(Boolean showing) {

        if (showing) {

            mSpinnerContainer.setVisibility(View.VISIBLE);
            mSpinner.setIndeterminate(true);

        }

        else mSpinnerContainer.setVisibility(View.GONE);

    }

    @Override
    public void cleanPhoneNum() {

    }

    /**
     * Builds a new FaultProblemInfo on each call from the current wallet brand, which may be null,
     * and the description exactly as typed, which may be empty.
     */
    @Override
    public FaultProblemInfo getFaultProblemInfo() {

        FaultProblemInfo problemInfo = new FaultProblemInfo();
        problemInfo.setWalletSelected(mWalletBrandChoosen);
        problemInfo.setDescription(mEditDescription.getText().toString());

        return problemInfo;

    }
}
