/*
 * Builds the credit problem report screen: a list of report kinds filtered by the services in
 * ReportsModel and by the current wallet, and a form with problem kind, date and time, amount and
 * description. Tapping a list item either starts another activity or replaces the fragment
 * container with a SendReportFragment, which getCreditProblemInfo then delegates to. When the
 * arguments carry FROM_XPAY_ERROR, the form is instead prefilled with the current time, disabled,
 * and reported directly as an online recharge problem. The date picker callback opens the time
 * picker, and the two callbacks together set mTimestamp.
 */
package com.renrafen.vending.ui.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.renrafen.vending.R;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.HideSoftKeyboard;
import com.renrafen.vending.model.CreditProblemInfo;
import com.renrafen.vending.model.SelectReportItem;
import com.renrafen.vending.model.singlerow.ReportProblemRowItem;
import com.renrafen.vending.model.singlerow.RowItem;
import com.renrafen.vending.model.type.ServiceListType;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.activity.ReportCreditProblemActivity;
import com.renrafen.vending.ui.adapter.SelectReportAdapter;
import com.renrafen.vending.ui.adapter.SheetItemsListAdapter;
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsActivity;
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel;
import com.renrafen.vending.ui.fridge_incorrect_charge.FridgeIncorrectChargeActivity;
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationMode;
import com.renrafen.vending.ui.widget.bottomsheet.BottomSheetListDialog;
import com.renrafen.vending.ui.widget.custom.NumberTextWatcher;
import com.renrafen.vending.ui.widget.dialogs.ErrorDialog;
import com.renrafen.vending.util.WidgetUtil;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Acts as its own date, time and bottom sheet listener, and answers getCreditProblemInfo for the
 * hosting activity either from its own prefilled fields or through the fragment it last pushed.
 */
public class ReportCreditProblemFragment extends TrackedFragment implements ReportCreditProblemActivity.OnSendProblemListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BottomSheetListDialog.OnBottomSheetListDialogListener {

    /**
     * Problem codes carried by ReportProblemRowItem and stored in mProblemType; only the codes put
     * into PROBLEM_TYPES below can be chosen from the bottom sheet.
     */
    public static final String VM_RECHARGE = "CREDIT_WALLET";
    public static final String PAYPAL_RECHARGE = "CREDIT_PAYPAL";
    public static final String PRODUCT_DELIVERY = "CREDIT_PRODUCT_DELIVERY";
    public static final String PRODUCT_BLOCKED = "CREDIT_PRODUCT_BLOCKED";
    public static final String CREDIT_ZERO = "CREDIT_NO_CREDIT";
    public static final String CREDIT_OTP = "CREDIT_OTP";
    public static final String CREDIT_SATISPAY = "CREDIT_SATISPAY";
    public static final String COIN_BLOCKED = "CREDIT_CURRENCY_BLOCKED";
    public static final String CREDIT_OTHER_ONLINE = "CREDIT_OTHER_ONLINE";
    public static final String OTHER = "CREDIT_OTHER";

    /** The problem code of each kind of the list that has one, by its title. */
    private static final Map<Integer, String> PROBLEM_TYPES = new HashMap<>();

    static {
        // Keys are the title string ids that fillData gives its list items, so a listed kind whose
        // title is missing here, such as meal vouchers or the fridge charge, is left out of the
        // sheet.
        PROBLEM_TYPES.put(R.string.online_recharge_issue_title, PAYPAL_RECHARGE);
        PROBLEM_TYPES.put(R.string.vm_recharge_issue_title, VM_RECHARGE);
        PROBLEM_TYPES.put(R.string.dispensing_product_title, PRODUCT_DELIVERY);
        PROBLEM_TYPES.put(R.string.credit_zero_problem_bottom_sheet, CREDIT_ZERO);
        PROBLEM_TYPES.put(R.string.card_title_credit_report_otp, CREDIT_OTP);
        PROBLEM_TYPES.put(R.string.report_satispay_title, CREDIT_SATISPAY);
        PROBLEM_TYPES.put(R.string.other_problem_bottom_sheet, OTHER);
    }

    private SelectReportAdapter adapter;
    private RecyclerView recyclerView;
    private static final String OTHER_BUTTOM_SHEET_TAG = "OTHER_BUTTOM_SHEET_TAG";
    private static final String NO_VALID_DATE_SELECTED = "NO_VALID_DATE_SELECTED";
    private static final String ZERO_CREDIT_BOTTOM_SHEET_TAG = "ZERO_CREDIT_BOTTOM_SHEET_TAG";
    private EditText mProblemChoosen;
    private EditText mDateTimeValue;
    private TextView mProblemChoosenTitle;
    private ImageView mProblemChoosenImg;
    private TextView mDescriptionTitle;
    private ImageView mDescriptionImg;
    private EditText mEditDescription;
    private EditText mEditCreditAmount;
    private TextView mCreditAmountTitle;
    private ImageView mCreditAmountImg;
    private View mRootView;
    private ImageView mValueDateTimeImg;
    private TextView mValueDateTimeTitle;
    private ImageView mArgEmptyFrame;
    private String mProblemType;
    /**
     * True while a bottom sheet is open; it keeps focus and click from opening a second sheet and
     * is reset when an item is picked or the sheet is dismissed.
     */
    private boolean showBottomSheet;
    private Toolbar mToolbar;
    /**
     * The SendReportFragment shown last by onReportItemClick. It stays null until such a fragment
     * is shown, and outside the FROM_XPAY_ERROR case getCreditProblemInfo needs it set.
     */
    private ReportCreditProblemActivity.OnSendProblemListener sendProblemListener;

    public static final String TAG = "ReportCreditProblemFragment";

    /**
     * The arguments bundle is empty, so getBoolean("FROM_XPAY_ERROR") yields false and
     * onCreateView builds the interactive form; callers that want the prefilled form have to put
     * that flag and the AMOUNT and ORDER_NUM keys into the arguments.
     */
    public static ReportCreditProblemFragment newInstance() {
        ReportCreditProblemFragment fragment = new ReportCreditProblemFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.Analytics_ReportCreditProblem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so HideSoftKeyboard events reach
        // onHideSoftKeyboard only while the fragment is resumed.
        BusManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_report_credit_problem, container, false);

        mProblemChoosen = mRootView.findViewById(R.id.problemChoosen);
        mCreditAmountTitle = mRootView.findViewById(R.id.credit_amount_title);
        mEditCreditAmount = mRootView.findViewById(R.id.fridge_id_edit);
        mCreditAmountImg = mRootView.findViewById(R.id.credit_amount_img);
        mToolbar = mRootView.findViewById(R.id.toolbar);
        mDescriptionTitle = mRootView.findViewById(R.id.descriptionTitle);
        mEditDescription = mRootView.findViewById(R.id.editDescription);
        mDescriptionImg = mRootView.findViewById(R.id.descriptionImg);
        mDateTimeValue = mRootView.findViewById(R.id.value_date_time);
        mValueDateTimeImg = mRootView.findViewById(R.id.value_date_time_img);
        mValueDateTimeTitle = mRootView.findViewById(R.id.value_date_time_title);
        mProblemChoosenTitle = mRootView.findViewById(R.id.problemChoosenTitle);
        mProblemChoosenImg = mRootView.findViewById(R.id.problemChoosenImg);
        mProblemChoosen.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        recyclerView = mRootView.findViewById(R.id.report_rv);
        // Every row tap in the report list is routed to onReportItemClick.
        adapter = new SelectReportAdapter(this::onReportItemClick);

        mToolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
        // Without FROM_XPAY_ERROR the fields stay editable and get the focus and click handlers
        // that open the sheet and the pickers.
        if (!getArguments().getBoolean("FROM_XPAY_ERROR")) {

            mProblemChoosen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Gaining focus opens the problem sheet at once, and the click handler
                        // below opens it on later taps; showBottomSheetMenu ignores the second
                        // request while a sheet is open.
                        WidgetUtil.hideSoftKeyboard(view, ReportCreditProblemFragment.this.getActivity());
                        showBottomSheetMenu();
                        mProblemChoosenTitle.setTextColor(getResources().getColor(R.color.skyArgenta));
                        mProblemChoosenImg.setImageResource(R.drawable.arg_type_blue);
                    } else {
                        mProblemChoosenTitle.setTextColor(getResources().getColor(R.color.black));
                        mProblemChoosenImg.setImageResource(R.drawable.arg_type_red);
                    }
                }
            });

            mProblemChoosen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportCreditProblemFragment.this.showBottomSheetMenu();
                }
            });

            mDateTimeValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        WidgetUtil.hideSoftKeyboard(view, ReportCreditProblemFragment.this.getActivity());
                        // mYear, mMonth and mDay only seed the picker with today's date; the
                        // chosen date arrives later through onDateSet.
                        final Calendar c = Calendar.getInstance();
                        mYear = c.get(Calendar.YEAR);
                        mMonth = c.get(Calendar.MONTH);
                        mDay = c.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), ReportCreditProblemFragment.this, mYear, mMonth, mDay);
                        // The latest day offered is today; a later hour on today can still be
                        // picked and is rejected in onTimeSet.
                        mDatePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
                        mDatePicker.show();
                        mValueDateTimeTitle.setTextColor(getResources().getColor(R.color.skyArgenta));
                    } else {
                        mValueDateTimeTitle.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            });

            // A tap on a field that already has focus raises no focus change, so the click handler
            // opens the date picker again.
            mDateTimeValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetUtil.hideSoftKeyboard(view, getActivity());
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), ReportCreditProblemFragment.this, mYear, mMonth, mDay);
                    mDatePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
                    mDatePicker.show();
                }
            });

            //TEXT WATCHER FOR MONEY AMOUNT VALUE:

            int max_length = getMaxLenghtFromCurrencySymbol();
            // The limit is the currency symbol length plus 7, computed by
            // getMaxLenghtFromCurrencySymbol; a one-character symbol gives 8 characters.
            mEditCreditAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_length)});
            mEditCreditAmount.addTextChangedListener(new NumberTextWatcher(mEditCreditAmount, getActivity()));
            mEditCreditAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        mCreditAmountTitle.setTextColor(getResources().getColor(R.color.skyArgenta));
                        mEditCreditAmount.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        mCreditAmountTitle.setTextColor(getResources().getColor(R.color.black));
                        mCreditAmountImg.setImageResource(R.drawable.arg_coin_red);
                        mEditCreditAmount.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            });

            //LISTENER FOR DESCRIPTION FIELD:
            mEditDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        mDescriptionTitle.setTextColor(getResources().getColor(R.color.skyArgenta));
                        mEditDescription.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        mDescriptionTitle.setTextColor(getResources().getColor(R.color.black));
                        mEditDescription.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            });


        } else {
            // Prefilled path: the keyboard is kept hidden and every field is disabled, so the user
            // can only send the report as it is.
            getActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mProblemChoosen.setEnabled(false);
            mDateTimeValue.setEnabled(false);
            mEditCreditAmount.setEnabled(false);
            mEditDescription.setEnabled(false);
            mProblemChoosen.setText(R.string.accessibility_credit_recharge);
            // Matches the code PROBLEM_TYPES gives the online recharge title.
            mProblemType = PAYPAL_RECHARGE;
            // The kind of problem is given: the list of kinds is not offered.
            recyclerView.setVisibility(View.GONE);


            Date date = new Date();
            // The report time is the moment the form is built, and getCreditProblemInfo reads it
            // back from mTimestamp.
            mTimestamp = date.getTime();

            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

            // Both formats follow the device locale and its 12 or 24 hour setting.
            String msg = dateFormat.format(date) + " " + timeFormat.format(date);

            mDateTimeValue.setText(msg);
            // getCreditProblemInfo later parses this text with Double.parseDouble, so the AMOUNT
            // argument has to be a plain decimal such as 12.50.
            mEditCreditAmount.setText(getArguments().getString("AMOUNT"));
            // Without an order number the generic refund text is used; otherwise the order number
            // is appended to the payment message after a space.
            if (getArguments().getString("ORDER_NUM") == null) {
                mEditDescription.setText(getString(R.string.refund_message));
            } else {
                String rawMsg = getString(R.string.xpay_report_message) + " " + getArguments().getString("ORDER_NUM");
                mEditDescription.setText(rawMsg);
            }
        }
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached before fillData submits the list, so the first list is shown as
        // soon as it is ready.
        recyclerView.setAdapter(adapter);
        fillData();
    }

    /**
     * Builds the report kinds in a fixed order. Online recharge always comes first, and each other
     * kind needs its service type among the ReportsModel services, some also a wallet condition.
     * With no services at all, the list holds online recharge, plus product dispensing if the
     * wallet has ticket automation enabled.
     */
    private void fillData() {


        /*
         * CHECK ENABLED SERVICES
         * */
        Boolean creditWalletEnabled = false;
        Boolean productDeliveryEnabled = false;
        Boolean creditZeroEnabled = false;
        Boolean creditOTPEnabled = false;
        Boolean creditFridgeEnabled = false;
        Boolean creditOtherOnlineEnabled = false;
        Boolean creditOtherTicketRestaurantEnabled = false;
        Boolean creditSatispay = false;

        // If the response or its services are null or empty, every flag stays false.
        if (ReportsModel.INSTANCE.getResponse() != null
                && ReportsModel.INSTANCE.getResponse().getServices() != null
                && !ReportsModel.INSTANCE.getResponse().getServices().isEmpty()) {
            for (int i = 0; i < ReportsModel.INSTANCE.getResponse().getServices().size(); i++) {
                if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType() != null) {
                    // Each service type is compared by enum name with the matching
                    // ServiceListType, and a type can set only its own flag; services with a null
                    // type are skipped.
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_WALLET.name()))
                        creditWalletEnabled = true;
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_PRODUCT_DELIVERY.name()))
                        productDeliveryEnabled = true;
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_NO_CREDIT.name()))
                        creditZeroEnabled = true;
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_OTP.name()))
                        creditOTPEnabled = true;
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_FRIDGE.name()))
                        creditFridgeEnabled = true;
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_OTHER_ONLINE.name()))
                        creditOtherOnlineEnabled = true;
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_TICKET_RESTAURANT.name()))
                        creditOtherTicketRestaurantEnabled = true;
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_CREDIT_SATISPAY.name()))
                        creditSatispay = true;
                }

            }
        }

        ArrayList<SelectReportItem> list = new ArrayList<>();
        list.add(new SelectReportItem(null, R.string.online_recharge_issue_title, R.string.online_recharge_issue_subtitle, 1));

        if (creditWalletEnabled)
            list.add(new SelectReportItem(null, R.string.vm_recharge_issue_title, R.string.vm_recharge_issue_subtitle, 2));

        // The Realm instance is closed when the block ends, so the wallet entity is only read
        // inside it.
        try (Realm db = Realm.getDefaultInstance()) {
            WalletRealmEntity vendingWallet = UserWalletDAO.getCurrentWallet(db);
            // Product dispensing is listed when the service is enabled or when the wallet has
            // ticket automation, whichever holds.
            if (productDeliveryEnabled || vendingWallet.getWalletTicketAutomationEnabled())
                list.add(new SelectReportItem(null, R.string.dispensing_product_title, R.string.product_dispensing_adapter_subtitle, 7));

            // compareTo ignores scale, so a credit of 0.00 counts as zero and shows the zero
            // credit item, while 0.01 hides it.
            if (vendingWallet != null && vendingWallet.getWalletCredit().compareTo(BigDecimal.ZERO) == 0 && creditZeroEnabled)
                list.add(new SelectReportItem(null, R.string.credit_zero_problem_bottom_sheet, R.string.zero_credit_subtitle_issue, 3));

            if (creditOTPEnabled) {
                // The OTP item needs both the enabled service and a wallet priority item whose
                // service type is named OTP_GENERATE.
                boolean isOtpWalletServiceEnabled = vendingWallet.getWalletServicePriorityItems()
                        .stream()
                        .anyMatch(entity -> entity.getServiceType().equals(ServiceListType.OTP_GENERATE.name()));

                if (isOtpWalletServiceEnabled)
                    list.add(new SelectReportItem(null, R.string.card_title_credit_report_otp, R.string.card_subtitle_credit_report_otp, 1));
            }

            // The fridge charge item needs both the wallet's fridge support and the enabled
            // service.
            if (vendingWallet.getWalletHasCreditFridgeSupport() && creditFridgeEnabled)
                list.add(new SelectReportItem(null, R.string.unauthorized_fridge_charge_title, R.string.unauthorized_fridge_charge_subtitle, 1));

            if (creditOtherTicketRestaurantEnabled)
                list.add(new SelectReportItem(null, R.string.report_meal_vouchers_title, R.string.report_meal_vouchers_desc, 1));

            if (creditSatispay)
                list.add(new SelectReportItem(null, R.string.report_satispay_title, R.string.report_satispay_desc, 1));
        }

        // The other problem item is always placed last, after the Realm block.
        if (creditOtherOnlineEnabled)
            list.add(new SelectReportItem(null, R.string.other_problem_bottom_sheet, R.string.other_problem_adapter_subtitle, 3));

        adapter.submitList(list);
    }

    /**
     * Returns true only when the stored fridge reservation mode names SINGLE_FRIDGE or
     * MULTI_FRIDGE.
     */
    private Boolean checkReservationMode() {

        try (final Realm db = Realm.getDefaultInstance()) {
            String mFridgeMode = UserWalletDAO.getFridgeReservationMode();

            return (mFridgeMode.equals(FridgeReservationMode.SINGLE_FRIDGE.name()) || mFridgeMode.equals(FridgeReservationMode.MULTI_FRIDGE.name()))
                    && !mFridgeMode.equals(FridgeReservationMode.DISABLED.name());
        }
    }

    private int getMaxLenghtFromCurrencySymbol() {

        try (Realm db = Realm.getDefaultInstance()) {
            WalletRealmEntity vendingWallet = UserWalletDAO.getCurrentWallet(db);
            String mSymbol = WidgetUtil.getCurrencySymbolAsString(vendingWallet.getWalletCurrencyCode());
            // Seven characters are left for the amount itself after the symbol.
            return mSymbol.length() + 7;
        }
    }

    /**
     * Routes a tapped report kind and returns Unit so it fits the adapter's Kotlin callback. The
     * fridge charge always opens its own activity. With automatic reports, or for other, online
     * recharge and Satispay, zero credit goes to SendReportFragment and the rest go to
     * AutomaticReportsActivity when the gateway allows it. For example, without automatic reports,
     * meal vouchers open AutomaticReportsActivity and a wallet recharge problem opens
     * SendReportFragment.
     */
    kotlin.Unit onReportItemClick(SelectReportItem item) {

        if (item.getTitleRes() == R.string.unauthorized_fridge_charge_title) {
            Intent intent = new Intent(requireActivity(), FridgeIncorrectChargeActivity.class);
            // The extra tells the started activity that it was opened from this report screen.
            intent.putExtra("FROM_REPORT", "FROM_REPORT");
            startActivity(intent);
        } else {
            if (UserWalletDAO.hasAutomaticReports() ||
                    item.getTitleRes() == R.string.other_problem_bottom_sheet ||
                    item.getTitleRes() == R.string.online_recharge_issue_title ||
                    item.getTitleRes() == R.string.report_satispay_title) {

                if (item.getTitleRes() == R.string.credit_zero_problem_bottom_sheet) {
                    SendReportFragment sendReportFragment = SendReportFragment.newInstance(getString(item.getTitleRes()));
                    // The listener is set before the fragment is shown, so getCreditProblemInfo
                    // reaches the new fragment from then on.
                    sendProblemListener = sendReportFragment;
                    showFragment(sendReportFragment, "SendReportFragment", true);
                } else {
                    if (UserWalletDAO.getAutomaticReportEnabledBasedOnGateway()) {
                        Intent intent = new Intent(requireActivity(), AutomaticReportsActivity.class);
                        // REPORT_TYPE carries the localized title text, not a problem code.
                        intent.putExtra("REPORT_TYPE", getString(item.getTitleRes()));
                        startActivity(intent);
                    } else {
                        SendReportFragment sendReportFragment = SendReportFragment.newInstance(getString(item.getTitleRes()));
                        sendProblemListener = sendReportFragment;
                        showFragment(sendReportFragment, "SendReportFragment", true);
                    }
                }
            } else if (item.getTitleRes() == R.string.report_meal_vouchers_title) {
                Intent intent = new Intent(requireActivity(), AutomaticReportsActivity.class);
                intent.putExtra("REPORT_TYPE", getString(item.getTitleRes()));
                startActivity(intent);
            } else {
                SendReportFragment sendReportFragment = SendReportFragment.newInstance(getString(item.getTitleRes()));
                sendProblemListener = sendReportFragment;
                showFragment(sendReportFragment, "SendReportFragment", true);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Replaces whatever is in the activity's fragmentContainer and puts the change on the back
     * stack under the tag, so back restores this screen; the four animations cover enter, exit,
     * pop enter and pop exit.
     */
    private void showFragment(BaseToolbarFragment fragment, String tag, Boolean animation) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (animation)
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

        ft.replace(R.id.fragmentContainer, fragment, tag).addToBackStack(tag).commit();
    }

    private void showBottomSheetMenu() {

        // Built from the adapter's current list, so the sheet can only offer kinds that fillData
        // listed.
        final ArrayList<RowItem> items = new ArrayList<>();
        // The sheet offers the kinds of the list above that have a problem code.
        for (SelectReportItem listed : adapter.getCurrentList()) {
            if (PROBLEM_TYPES.containsKey(listed.getTitleRes()))
                items.add(new ReportProblemRowItem(getString(listed.getTitleRes()), PROBLEM_TYPES.get(listed.getTitleRes())));
        }
        // A new dialog is built on every call but is shown only when no sheet is already open.
        final BottomSheetListDialog bottomSheetListDialog = new BottomSheetListDialog(requireContext(), R.string.freevend_list_element_title, this);
        if (!showBottomSheet) {
            showBottomSheet = true;
            bottomSheetListDialog.show(new SheetItemsListAdapter(items, item -> {
                // Clearing the flag here as well as in onDismiss lets the next focus or click open
                // a fresh sheet.
                showBottomSheet = false;
                ReportProblemRowItem problemItem = (ReportProblemRowItem) item;
                mProblemChoosen.setText(problemItem.getName());
                mProblemType = problemItem.getType();
                bottomSheetListDialog.dismiss();
                // Only OTHER and CREDIT_ZERO show a notice; the tag lookup keeps the same notice
                // from being stacked twice.
                switch (problemItem.getType()) {
                    case OTHER:
                        if (getFragmentManager().findFragmentByTag(OTHER_BUTTOM_SHEET_TAG) == null)
                            ErrorDialog.newInstance(getString(R.string.other_bottom_sheet_dialog), getString(R.string.notice_dialog_title)).show(getFragmentManager(), OTHER_BUTTOM_SHEET_TAG);
                        break;
                    case CREDIT_ZERO:
                        if (getFragmentManager().findFragmentByTag(ZERO_CREDIT_BOTTOM_SHEET_TAG) == null)
                            ErrorDialog.newInstance(getString(R.string.zero_credit_bottom_sheet_dialog), getString(R.string.notice_dialog_title)).show(getFragmentManager(), ZERO_CREDIT_BOTTOM_SHEET_TAG);
                        break;
                    default:
                        break;
                }
            }));
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYearFinal = year;
        mMonthFinal = monthOfYear;
        mDayFinal = dayOfMonth;
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, mHour, mMinute, android.text.format.DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The final date and time fields stay unset until both pickers have been answered in turn.
        mHourFinal = hourOfDay;
        mMinutFinal = minute;

        final Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are not set, so they keep the values of the current moment.
        calendar.set(mYearFinal, mMonthFinal, mDayFinal, mHourFinal, mMinutFinal);
        Date date = calendar.getTime();

        mTimestamp = date.getTime();

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        // A time later than now is rejected: for example, picking today at 11:00 when it is 10:30
        // shows the hint text and a notice instead of the date.
        if (mTimestamp > System.currentTimeMillis()) {
            mDateTimeValue.setText(getString(R.string.insert_hint));
            // The tag check keeps a second notice from opening while one is shown.
            if (getFragmentManager().findFragmentByTag(NO_VALID_DATE_SELECTED) == null)
                ErrorDialog.newInstance(getString(R.string.no_valid_date_selected_message), getString(R.string.notice_dialog_title)).show(getFragmentManager(), NO_VALID_DATE_SELECTED);
        } else {
            String msg = dateFormat.format(date) + " " + timeFormat.format(date);

            mDateTimeValue.setText(msg);
        }
    }

    @Subscribe
    public void onHideSoftKeyboard(HideSoftKeyboard hideSoftKeyboard) {
        // Hides the keyboard whenever a HideSoftKeyboard event is posted on the bus while this
        // fragment is registered.
        WidgetUtil.hideSoftKeyboard(mRootView, getActivity());
    }

    @Override
    public void onDismiss() {
        // Called when the sheet closes without a pick, so the next focus or tap can open it again.
        showBottomSheet = false;
    }

    @Override
    public CreditProblemInfo getCreditProblemInfo() {
        // The prefilled form is itself the report: an online recharge problem.
        if (getArguments().getBoolean("FROM_XPAY_ERROR")) {
            // mTimestamp was set in onCreateView on this path, so unboxing it here finds a value.
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(mTimestamp);
            // ORDER_NUM falls back to an empty string, and the amount text is parsed as a double.
            return new CreditProblemInfo(getString(R.string.online_recharge_issue_title), getArguments().getString("ORDER_NUM", ""),
                    Double.parseDouble(mEditCreditAmount.getText().toString()), time, mEditDescription.getText().toString());
        }
        // Every other case takes the info from the last pushed SendReportFragment.
        return sendProblemListener.getCreditProblemInfo();
    }

    @Override
    public void cleanPhoneNum() {
    }

    /**
     * Called from outside the fragment; it hides the toolbar and with it the back navigation
     * handler set in onCreateView.
     */
    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * Seeds for the date picker, taken from the current date each time it opens.
     */
    int mYear, mMonth, mDay;
    /**
     * Date and time confirmed in the pickers, later combined by onTimeSet.
     */
    int mYearFinal, mMonthFinal, mDayFinal;
    int mHour, mMinute;
    int mHourFinal, mMinutFinal;
    /**
     * Report time in epoch milliseconds; it stays null until onCreateView's prefilled path or
     * onTimeSet sets it.
     */
    Long mTimestamp;
}
