/*
 * Builds the services tab, a vertical list of cards, one for each service the backend returns for
 * the user. refreshServices runs when the view is created and again whenever the tab becomes
 * visible. It first resets the list and the error, empty and spinner views. It then checks
 * connectivity and whether Realm holds a current wallet, and only then has callGetServices fetch
 * the services. fillServices turns each SingleService into a SingleServiceCard with a title,
 * message, icon and click listener, chosen by its ServiceListType. The card list field is handed
 * to the adapter in setupRecyclerView and is afterwards only cleared and refilled, never
 * reassigned, each time followed by notifyDataSetChanged.
 */
package com.renrafen.vending.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrafen.vending.R;
import com.renrafen.vending.manager.HttpErrorManager;
import com.renrafen.vending.manager.TutorialManager;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.GoToTake5RulesEvent;
import com.renrafen.vending.model.dto.SingleService;
import com.renrafen.vending.model.singlerow.SingleServiceCard;
import com.renrafen.vending.model.type.ServiceListType;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.activity.BreakBookingActivity;
import com.renrafen.vending.ui.activity.CreditRechargeActivity;
import com.renrafen.vending.ui.activity.LoyaltyActivity;
import com.renrafen.vending.ui.activity.LoyaltyFirstAccessActivity;
import com.renrafen.vending.ui.activity.MainPageActivity;
import com.renrafen.vending.ui.adapter.ServicesCardAdapter;
import com.renrafen.vending.ui.additional_services.AdditionalServicesActivity;
import com.renrafen.vending.ui.ecommerce_hq.ECommerceHQActivity;
import com.renrafen.vending.ui.fridge.FridgeActivity;
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationActivity;
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationMode;
import com.renrafen.vending.ui.gift_card.GiftCardActivity;
import com.renrafen.vending.ui.otp_foodstamps.OtpActivity;
import com.renrafen.vending.ui.pagopa_payment.PagoPaServiceActivity;
import com.renrafen.vending.ui.scan_vending_point.ScanVendingPointActivity;
import com.renrafen.vending.ui.utils.Alert;
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager;
import com.renrafen.vending.util.NetworkConnectionMonitor;
import com.renrafen.vending.util.OSUtils;
import com.renrafen.vending.util.Screens;
import com.renrafen.vending.util.ViewUtil;
import com.renrafen.vending.util.network.SmartVendingClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class ServicesFragment extends BaseFragment {
    private int mFridgeProductRequestId;
    private ServicesCardAdapter mServicesCardAdapter;
    private RecyclerView servicesRecycler;
    private View spinnerContainer;
    private View errorLayout;
    private View emptyLayout;
    private TextView errorText;
    private Button mGoToHomeButton;
    /**
     * Backing list for the adapter. It is cleared in refreshServices and fillServices and never
     * replaced, so the adapter created in setupRecyclerView keeps working on the same object.
     */
    private List<SingleServiceCard> mSingleServiceCardList = new ArrayList<>();
    /**
     * Shared tracking object for this screen. The PAGOPA and ECOMMERCE card listeners increment
     * click counters on it, and onStop reports them.
     */
    private Screens.ServicesFragment servicesTracking = Screens.ServicesFragment.INSTANCE;
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String PELLEGRINI_BRAND_VALUE = "03";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records a screen view each time the fragment's view is created, so returning to a
        // fragment whose view was destroyed counts again.
        servicesTracking.track();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends the time spent on the page and the two banner click counters that the card
        // listeners have accumulated since the screen was shown.
        servicesTracking.trackTimeElapsedOnPage();
        servicesTracking.trackPagoPaBannerClick();
        servicesTracking.trackEcommerceBannerClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the fragment is subscribed to the bus only
        // while it is resumed.
        BusManager.getInstance().register(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads the cards each time the tab becomes visible to the user, so a wallet change made
        // elsewhere shows up without recreating the fragment. A tab marked visible before its view
        // exists loads them in onCreateView.
        if (isVisibleToUser && getView() != null) {
            refreshServices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_services, container, false);
        spinnerContainer = rootView.findViewById(R.id.spinnerContainer);
        servicesRecycler = rootView.findViewById(R.id.cardsList);
        emptyLayout = rootView.findViewById(R.id.secondaryContainer);
        errorLayout = rootView.findViewById(R.id.error_layout);
        errorText = rootView.findViewById(R.id.txt_serviceError);
        mGoToHomeButton = rootView.findViewById(R.id.go_to_home_btn);
        // The empty-state button leaves the screen by delegating to the host activity's back
        // handling.
        mGoToHomeButton.setOnClickListener((v) -> requireActivity().onBackPressed());

        // refreshServices runs before the adapter exists, which is why it null-checks
        // mServicesCardAdapter. The list it fills arrives later through the main-thread observer,
        // after setupRecyclerView has run.
        refreshServices();
        setupRecyclerView();
        return rootView;
    }

    // region Services

    private void callGetServices() {
        // Offline, no request is made. A full-screen dialog offers a retry that calls this method
        // again, so the check repeats on every retry.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            // The retry callback is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(requireActivity(), R.string.generic_something_went_wrong_error, getString(R.string.no_connection_alert_desc), R.string.retry, () -> {
                callGetServices();
                return Unit.INSTANCE;
            }, null, null, null, null);
            return;
        }
        // The request runs on the io scheduler and its result is observed on the Android main
        // thread, so the success and error handlers can change views directly.
        getDisposables().add(SmartVendingClient.INSTANCE.getServicesList(requireContext(), false, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .doOnSubscribe((disposable -> {
                    // The spinner shows as soon as the request is subscribed.
                    handleOverlayLoadingOnRecyclerView(true);
                }))
                .doOnTerminate((() -> {
                    // doOnTerminate hides the spinner after both success and error, so no path
                    // leaves it visible.
                    handleOverlayLoadingOnRecyclerView(false);
                }))
                .subscribe(response -> {
                    handleOverlayLoadingOnRecyclerView(false);
                    fillServices(response.getServices());
                }, throwable -> {
                    // handleHttpError returns true when it has already dealt with the error
                    // itself. Only when it returns false does this fragment show its own retry
                    // message in the error layout.
                    if (!HttpErrorManager.INSTANCE.handleHttpError(throwable, requireContext())) {
                        handleOverlayLoadingOnRecyclerView(false);
                        showError(R.string.generic_temporary_error_retry);
                    }
                }));
    }

    /**
     * Rebuilds the card list from the server response, keeping the server's order. A type that
     * appears twice yields two cards. A null or empty list leaves zero cards, and updateRecycler
     * then shows the empty layout. For example, [STARS, an entry with a null type, TAKE5] yields
     * two cards: loyalty, then break booking.
     */
    private void fillServices(List<SingleService> services) {
        // Clearing first keeps cards from an earlier response from piling up when the tab is
        // refreshed.
        mSingleServiceCardList.clear();
        if (services != null && !services.isEmpty()) {
            for (SingleService singleService : services) {
                SingleServiceCard singleServiceCard;
                // Entries with a null type are skipped. The switch has no default, so any type not
                // listed below also adds no card.
                if (singleService.getType() != null) {
                    switch (singleService.getType()) {
                        case GIFT_CARD:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.gift_card_banner_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.gift_card_service_message));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_gift_card_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                Intent giftCardIntent = new Intent(requireActivity(), GiftCardActivity.class);
                                // Started through the activity rather than the fragment, so result
                                // 125 goes to the host activity's onActivityResult.
                                requireActivity().startActivityForResult(giftCardIntent, 125);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case STARS:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(requireActivity().getString(R.string.loyalty));
                            singleServiceCard.setmServiceMessage(requireActivity().getString(R.string.matipay_stars_service_message));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_stars_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // Touch is disabled to block repeated taps while the check runs.
                                // Each offline branch and a failed check turn it back on before
                                // their alert; MainPageActivity does when the opened screen returns.
                                ViewUtil.enableDisableTouchInView(requireActivity(), false);
                                // OSUtils checks the device connection before anything else.
                                // checkLoyaltyFirstAccess then applies its own
                                // NetworkConnectionMonitor check.
                                if (!OSUtils.hasInternetConnection(requireActivity())) {
                                    ViewUtil.enableDisableTouchInView(requireActivity(), true);
                                    Alert alertDialog = new Alert.FullscreenWithMessage(R.string.notice_dialog_title, getString(R.string.error_no_internet_connection), R.string.generic_close, null, null, null, null);
                                    AlertDialogManager.INSTANCE.showNewAlertDialog(requireActivity(), alertDialog, null);
                                } else {
                                    checkLoyaltyFirstAccess();
                                }
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case ASSIOPAY:
                            singleServiceCard = new SingleServiceCard();
                            String title = getString(R.string.assiopay_banner_title);
                            String message = getString(R.string.assiopay_banner_desc);
                            singleServiceCard.setmServiceName(title);
                            singleServiceCard.setmServiceMessage(message);
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_buoni_pasto_icon);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                Intent intentRechargeOtp = new Intent(requireActivity(), OtpActivity.class);
                                intentRechargeOtp.putExtra("EXTRAS_RECHARGE_OTP", true);
                                intentRechargeOtp.putExtra("SERVICE_SELECTED", ServiceListType.ASSIOPAY.name());
                                // The fragment's own startActivityForResult is used here, so
                                // result 25 is routed back to this fragment. The identical-looking
                                // card that opens CreditRechargeActivity uses the activity
                                // instead.
                                startActivityForResult(intentRechargeOtp, 25);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case EDENRED:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.edenred_banner_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.edenred_banner_descr));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_buoni_pasto_icon);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                Intent intentCreditRecharge = new Intent(requireActivity(), CreditRechargeActivity.class);
                                // Same request code 25 as the two OTP recharge cards, but
                                // delivered to the host activity because the activity starts it.
                                requireActivity().startActivityForResult(intentCreditRecharge, 25);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case FRIDGE_RESERVATION:
                        case FRIDGE_OFFICE_RESERVATION: //MULTI FRIDGE
                            // Both reservation types show the same card. Only the office variant
                            // also moves the stored wallet to multi-fridge mode, as a side effect
                            // of building the list.
                            if (singleService.getType().equals(ServiceListType.FRIDGE_OFFICE_RESERVATION)) {
                                updateMultiFridgeEnabledOnWallet();
                            }

                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.fridge_reservation_banner_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.fridge_reservation_banner_text));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_frigo_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                Intent fridgeReservationIntent = new Intent(requireActivity(), FridgeReservationActivity.class);
                                // Plain startActivity, so this screen returns no result to the
                                // fragment or the activity.
                                startActivity(fridgeReservationIntent);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case GASNET:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.gasnet_banner_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.gasnet_banner_desc));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_buoni_pasto_icon);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                Intent intentRechargeOtp2 = new Intent(requireActivity(), OtpActivity.class);
                                intentRechargeOtp2.putExtra("EXTRAS_RECHARGE_OTP", true);
                                intentRechargeOtp2.putExtra("SERVICE_SELECTED", ServiceListType.GASNET.name());
                                startActivityForResult(intentRechargeOtp2, 25);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case OTP_GENERATE:
                            String otpCardSubtitle = getString(R.string.generate_otp_banner_text);
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.generate_otp_banner_title));
                            singleServiceCard.setmServiceMessage(otpCardSubtitle);
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_otp_genera_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                Intent intentOtp = new Intent(requireActivity(), OtpActivity.class);
                                // EXTRAS_RECHARGE_OTP false opens OtpActivity in its generate
                                // mode. The two recharge cards pass true together with a
                                // SERVICE_SELECTED name.
                                intentOtp.putExtra("EXTRAS_RECHARGE_OTP", false);
                                startActivityForResult(intentOtp, 26);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case PAGOPA:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.pago_pa_name));
                            singleServiceCard.setmServiceMessage(getString(R.string.pago_pa_service_desc));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_pagopa_pehi_icon);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // Counts taps on this banner. onStop reports the total through
                                // servicesTracking.
                                int bannerClicks = servicesTracking.getServicesBanner();
                                servicesTracking.setServicesBanner(bannerClicks + 1);
                                Intent paymentIntent = new Intent(requireActivity(), PagoPaServiceActivity.class);
                                requireActivity().startActivityForResult(paymentIntent, 27);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case ECOMMERCE:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.shop_online_service_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.shop_online_service_description));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_shop_online_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // Same counting as the payment banner, on the separate e-commerce
                                // counter that onStop reports.
                                servicesTracking.setServicesEcommerceBanner(servicesTracking.getServicesEcommerceBanner() + 1);
                                Intent ecommerceIntent = new Intent(requireActivity(), ECommerceHQActivity.class);
                                requireActivity().startActivityForResult(ecommerceIntent, 135);

                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case FRIDGE_CATALOG:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.service_fridge_product_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.service_fridge_product_subtitle));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_product_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // Builds the fridge intent with both optional arguments null and
                                // flags it with MODE_SERVICE_SELECTED_KEY, so FridgeActivity can
                                // tell it was opened from this list.
                                final Intent intent = FridgeActivity.getFridgeIntent(requireActivity(), null, null);
                                intent.putExtra("MODE_SERVICE_SELECTED_KEY", true);
                                requireActivity().startActivityForResult(intent, 137);

                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case TAKE5:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.break_booking_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.break_booking_subtitle));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_take5_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // Same touch guard and offline handling as the loyalty card.
                                ViewUtil.enableDisableTouchInView(requireActivity(), false);
                                if (!OSUtils.hasInternetConnection(requireActivity())) {
                                    ViewUtil.enableDisableTouchInView(requireActivity(), true);
                                    Alert alertDialog = new Alert.FullscreenWithMessage(R.string.notice_dialog_title, getString(R.string.error_no_internet_connection), R.string.generic_close, null, null, null, null);
                                    AlertDialogManager.INSTANCE.showNewAlertDialog(requireActivity(), alertDialog, null);
                                } else {
                                    String userIdTutorial = UserDAO.getUserId();
                                    // The first tap for a user whose TAKE5 tutorial is still due
                                    // posts GoToTake5RulesEvent instead of opening booking.
                                    if (TutorialManager.INSTANCE.shouldShowTutorial(userIdTutorial, "TAKE5")) {
                                        // The tutorial is marked shown before the event is posted,
                                        // so the next tap by the same user goes straight to
                                        // BreakBookingActivity with request code 9345.
                                        TutorialManager.INSTANCE.setTutorialShown(userIdTutorial, "TAKE5");
                                        BusManager.getInstance().post(new GoToTake5RulesEvent(22));
                                    } else {
                                        Intent breakBookingEnterIntent = new Intent(requireActivity(), BreakBookingActivity.class);
                                        requireActivity().startActivityForResult(breakBookingEnterIntent, 9345);
                                    }
                                }
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case PAY_WITH_QR:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.market_service_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.market_service_desc));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_micromarket_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // The marker is set only when the host is MainPageActivity. Under
                                // any other host, the scanner opens without it.
                                if (requireActivity() != null && requireActivity() instanceof MainPageActivity) {
                                    ((MainPageActivity) requireActivity()).qrCodeUtils.setIscalledFrom("PAY_WITH_QR");
                                }
                                Intent qrCodeIntent = new Intent(requireActivity(), ScanVendingPointActivity.class);
                                requireActivity().startActivityForResult(qrCodeIntent, 135);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case MICRO_MARKET:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.micro_market_service_title));
                            singleServiceCard.setmServiceMessage(getString(R.string.micro_market_service_subtitle));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_micromarket_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // This card and the PAY_WITH_QR card open the same scanner with
                                // the same request code 135. They differ only in the marker string
                                // stored on qrCodeUtils.
                                if (requireActivity() != null && requireActivity() instanceof MainPageActivity) {
                                    ((MainPageActivity) requireActivity()).qrCodeUtils.setIscalledFrom("FRIDGE");
                                }
                                Intent qrCodeIntent = new Intent(requireActivity(), ScanVendingPointActivity.class);
                                requireActivity().startActivityForResult(qrCodeIntent, 135);
                            });
                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                        case ADDITIONAL_SERVICES:
                            singleServiceCard = new SingleServiceCard();
                            singleServiceCard.setmServiceName(getString(R.string.navigation_item_additional_services));
                            singleServiceCard.setmServiceMessage(getString(R.string.additional_services_message_card));
                            singleServiceCard.setmServiceEnabled(true);
                            singleServiceCard.setmIconInt(R.drawable.mp_servizi_big_list);
                            singleServiceCard.setmIconUrl(singleService.getImageUrl());
                            singleServiceCard.setmServiceOnClickListener(v -> {
                                // AdditionalServicesActivity supplies its own navigation intent,
                                // and it is started without expecting a result.
                                Intent additionalServicesIntent = AdditionalServicesActivity.getNavigationIntent(requireActivity());
                                startActivity(additionalServicesIntent);
                            });

                            mSingleServiceCardList.add(singleServiceCard);
                            break;
                    }
                }
            }
        }
        // Runs on every path, including an empty or null response, so the empty layout always
        // matches the final card count.
        updateRecycler();
    }

    /**
     * Resets the screen to a neutral state, then picks one outcome. Offline gives the error
     * layout. No current wallet gives the empty layout without a request. Otherwise the spinner
     * shows and callGetServices is started.
     */
    private void refreshServices() {
        mSingleServiceCardList.clear();
        // The adapter is null-checked because onCreateView calls this before setupRecyclerView.
        if (mServicesCardAdapter != null)
            mServicesCardAdapter.notifyDataSetChanged();

        if (errorLayout != null)
            errorLayout.setVisibility(View.GONE);

        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
        // Starts from a hidden spinner. Only the branch that actually fetches turns it back on.
        handleOverlayLoadingOnRecyclerView(false);

        // An offline device shows the error text instead of the cards. The list was already
        // cleared above, so no stale cards remain behind it.
        if (!OSUtils.hasInternetConnection(requireActivity())) {
            showError(R.string.error_no_internet_connection);
        } else {
            // try-with-resources closes the Realm instance when the block ends, on every branch.
            try (Realm realm = Realm.getDefaultInstance()) {
                WalletRealmEntity walletRealmEntity = UserWalletDAO.getCurrentWallet(realm);

                // A user without a current wallet gets the empty state. In that case the services
                // request is never sent.
                if (walletRealmEntity == null) {
                    handleOverlayLoadingOnRecyclerView(false);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    handleOverlayLoadingOnRecyclerView(true);
                    callGetServices();
                }
            }
        }
    }

    /**
     * Fetches the loyalty catalog to decide which loyalty screen to open. It is called with touch
     * disabled by the loyalty card, and its offline and error paths re-enable touch before showing
     * their dialogs.
     */
    private void checkLoyaltyFirstAccess() {
        // This connectivity check uses NetworkConnectionMonitor, separate from the OSUtils check
        // the card listener has already passed.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            ViewUtil.enableDisableTouchInView(requireActivity(), true);
            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(requireActivity(), R.string.generic_something_went_wrong_error, getString(R.string.no_connection_alert_desc), R.string.retry, () -> {
                checkLoyaltyFirstAccess();
                return Unit.INSTANCE;
            }, null, null, null, null);
            return;
        }
        getDisposables().add(SmartVendingClient.INSTANCE.getLoyaltyCatalog(requireContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .doOnSubscribe((disposable -> {
                    handleOverlayLoadingOnRecyclerView(true);
                }))
                .doOnTerminate(() -> handleOverlayLoadingOnRecyclerView(false)).doOnError(throwable -> handleOverlayLoadingOnRecyclerView(false))
                .subscribe(response -> {
                    Intent intent;
                    // A user's first access goes to LoyaltyFirstAccessActivity with the fetched
                    // catalog response serialized under "loyalCatalogResponse". Every later access
                    // opens LoyaltyActivity without extras.
                    if (response.isLoyaltyUserFirstAccess()) {
                        intent = new Intent(requireActivity(), LoyaltyFirstAccessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("loyalCatalogResponse", response);
                        intent.putExtras(bundle);
                    } else {
                        intent = new Intent(requireActivity(), LoyaltyActivity.class);
                    }
                    // Started through the host activity with request code 21, whichever screen was
                    // chosen.
                    requireActivity().startActivityForResult(intent, 21);
                }, throwable -> {
                    // Touch is re-enabled before any alert so that the user can dismiss it.
                    ViewUtil.enableDisableTouchInView(requireActivity(), true);
                    if (!HttpErrorManager.INSTANCE.handleHttpError(throwable, requireContext())) {
                        AlertDialogManager.INSTANCE.showGenericErrorAlert(requireActivity());
                    }
                }));

    }
    // endregion

    private void updateMultiFridgeEnabledOnWallet() {
        // Opens its own Realm instance, closed by try-with-resources, because fillServices holds
        // none.
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity walletRealmEntity = UserWalletDAO.getCurrentWallet(realm);
            if (walletRealmEntity != null) {
                String walletFridgeReservationMode = walletRealmEntity.getWalletFridgeReservationMode();
                // Only SINGLE_FRIDGE, DISABLED or an empty mode is upgraded. A wallet already in
                // MULTI_FRIDGE, or holding any other value, is left unchanged, so repeated
                // refreshes write only once.
                if (walletFridgeReservationMode.equals(FridgeReservationMode.SINGLE_FRIDGE.name()) || walletFridgeReservationMode.equals(FridgeReservationMode.DISABLED.name()) || walletFridgeReservationMode.equals("")) {
                    // Realm requires changes to a managed object to happen inside a transaction.
                    // The entity was read from this same Realm instance, so the lambda can modify
                    // it directly.
                    realm.executeTransaction(transactionRealm -> walletRealmEntity.setWalletFridgeReservationMode(FridgeReservationMode.MULTI_FRIDGE.name()));
                }
            }
        }
    }

    /**
     * Called only after setupRecyclerView has created the adapter. Here that holds because results
     * arrive on the main thread after onCreateView has finished.
     */
    private void updateRecycler() {
        mServicesCardAdapter.notifyDataSetChanged();
        // The empty layout depends on the adapter's count, not on the response size. For example,
        // three services that all have null types give zero items, and the empty layout becomes
        // visible.
        emptyLayout.setVisibility(mServicesCardAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    //#region Services Methods
    public void setupRecyclerView() {
        // The adapter receives mSingleServiceCardList, which refreshServices and fillServices
        // later mutate in place before calling notifyDataSetChanged.
        mServicesCardAdapter = new ServicesCardAdapter(getContext(), mSingleServiceCardList);
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        servicesRecycler.setLayoutManager(llm);
        servicesRecycler.setAdapter(mServicesCardAdapter);
    }

    /**
     * Factory that stores the section number in the fragment's arguments Bundle, which Android
     * keeps when it recreates the fragment.
     */
    public static ServicesFragment newInstance(int sectionNumber) {
        ServicesFragment fragment = new ServicesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The null check lets this run before onCreateView has looked up the spinner view.
     */
    private void handleOverlayLoadingOnRecyclerView(boolean showLoading) {
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires the views found in onCreateView. It sets the text from a string resource id and
     * leaves the spinner and empty layout as they are.
     */
    private void showError(int messageId) {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(messageId);
    } //endregion
}
