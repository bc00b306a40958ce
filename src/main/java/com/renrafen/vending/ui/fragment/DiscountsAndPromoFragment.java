/*
 * Shows the user's promotions as a list of rows, each marked active or inactive. Rows are built
 * into the one list the adapter is created from, sorted so active rows come first, and refreshed
 * with notifyDataSetChanged. They come from two sources. One is a network fetch started in every
 * onResume, which also stores the promo count. The other is local Realm promo entities, reloaded
 * when a VMPromoEvent arrives on the bus. Tapping a row shows the spinner and posts a bus event,
 * or starts the fridge screen, depending on the promo type. Bus registration and the Rx
 * subscriptions last from onResume to onPause.
 */
package com.renrafen.vending.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrafen.vending.R;
import com.renrafen.vending.manager.HttpErrorManager;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.PromoDetailEvent;
import com.renrafen.vending.manager.eventbus.event.PromoRequestEvent;
import com.renrafen.vending.manager.eventbus.event.ShowSpinnerEvent;
import com.renrafen.vending.manager.eventbus.event.VMPromoEvent;
import com.renrafen.vending.manager.preferences.SharedPreferenceManager;
import com.renrafen.vending.model.PromoType;
import com.renrafen.vending.model.singlerow.SingleRowPromo;
import com.renrafen.vending.persistence.dao.UserPromoDAO;
import com.renrafen.vending.persistence.entity.PromoRealmEntity;
import com.renrafen.vending.persistence.entity.PromoStringsRealmEntity;
import com.renrafen.vending.ui.adapter.PromoListAdapter;
import com.renrafen.vending.ui.fridge.FridgeActivity;
import com.renrafen.vending.ui.main_page.PromoManager;
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager;
import com.renrafen.vending.util.FormatUtil;
import com.renrafen.vending.util.OSUtils;
import com.renrafen.vending.util.WidgetUtil;
import com.renrafen.vending.util.network.SmartVendingClient;
import com.renrafen.vending.util.network.models.SinglePromo;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class DiscountsAndPromoFragment extends TrackedFragment {

    public static final String TAG = "DiscountsAndPromoFragment";
    public static String LOCAL_PROMO_ID = "LOCAL_PROMO_ID";
    public static final String WALLET_BRAND = "WALLET_BRAND";
    public static final String PROMO_CONTENT = "PROMO_CONTENT";

    private static final String ARG_SECTION_NUMBER = "ARG_SECTION_NUMBER";
    private Toolbar mToolbar;
    private PromoListAdapter mAdapterPromo;
    private LinearLayoutManager layoutManager;
    private RecyclerView mPromoRecyclerView;
    /**
     * Both fill methods clear and refill this same instance, and onCreateView hands this instance
     * to the adapter. Reassigning the field would leave the adapter with a different list.
     */
    private ArrayList<SingleRowPromo> mListRowPromo = new ArrayList<>();
    private ImageView overlay;
    private ProgressBar spinner;
    /**
     * The subscriptions are cleared in onPause, so a request still pending then delivers no
     * callback that would touch the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DiscountsAndPromoFragment() {
    }

    public static DiscountsAndPromoFragment newInstance(int sectionNumber) {
        DiscountsAndPromoFragment fragment = new DiscountsAndPromoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.Analytics_DiscountAndPromo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the fetch lets ShowSpinnerEvent and VMPromoEvent posted during the
        // request reach this fragment.
        BusManager.getInstance().register(this);
        getPromo();
    }

    /**
     * Rebuilds every row from local Realm entities, in place, then re-sorts and notifies the
     * adapter once.
     */
    private void fillSingleRowPromoAndNotify(List<PromoRealmEntity> list) {
        mListRowPromo.clear();
        for (final PromoRealmEntity item : list) {
            // The id is copied into a final local so the click lambda below captures a fixed value
            // for this row.
            final int promoId = item.getPromoId();
            final SingleRowPromo singleRowPromo = new SingleRowPromo();

            singleRowPromo.setPromoType(item.getPromoType());
            singleRowPromo.setPromoExpireTime(FormatUtil.formatExpireDateForPromo(item.getPromoExpireTime(), getActivity()));

            // The icon URL is the fixed preview base path, then the screen density folder from
            // WidgetUtil, then the entity's icon file name, as base + density + "/" + icon.
            singleRowPromo.setPromoIcon("https://app.vending.example:443/smart-vending-webapp/assets/img/brand-600/notifications/android/preview/"
                            + WidgetUtil.getMonitorDensity(getActivity()) + "/"
                            + item.getPromoIcon());

            singleRowPromo.setClickListener(view -> {
                showSpinner(true);
                // The reward amount is sent as text through String.valueOf.
                BusManager.getInstance().post(new PromoRequestEvent(promoId, item.getPromoType(), String.valueOf(item.getPromoRewardAmount())));
            });

            setPromoLanguage(item, singleRowPromo);

            // The activity check depends on the type. DISCOUNT uses the session preferences, and
            // both reward types use the reward check. COMBO is forced inactive only while the
            // connected-to-discount flag is true, and every other type, including COMBO when that
            // flag is false, goes to the general check.
            if (item.getPromoType().equals(PromoType.DISCOUNT.toString())) {
                checkIfPromoDiscountIsActivated(singleRowPromo);
            } else if (item.getPromoType().equals(PromoType.REWARD_PURCHASE.toString()) || item.getPromoType().equals(PromoType.REWARD_WALLET.toString())) {
                checkIfPromoRewardIsActivated(item, singleRowPromo);
            } else if (item.getPromoType().equals(PromoType.COMBO.toString()) && SharedPreferenceManager.get().getBoolean("CONNECTED_TO_DISCOUNT_PROMO_VM", false)) {
                singleRowPromo.setPromoActive(false);
            } else {
                checkIfPromoIsActivated(item, singleRowPromo);
            }

            mListRowPromo.add(singleRowPromo);
        }

        // Active rows sort before inactive ones. For pro1 inactive and pro2 active the comparator
        // returns 1, so pro1 goes after pro2. Equal activity returns 0, and Collections.sort is
        // stable, so rows with the same state keep the order they were added in.
        Collections.sort(mListRowPromo, (pro1, pro2) -> {
            if (pro2.getPromoActive() == pro1.getPromoActive()) {
                return 0;
            } else {
                return pro2.getPromoActive() ? 1 : -1;
            }
        });

        mAdapterPromo.notifyDataSetChanged();
    }

    /**
     * Called from a row tap in the network-built list, and routes on the promo type. The types are
     * compared with name(), while the fill methods compare with toString().
     */
    private void handleClick(String promoType, int promoId, SinglePromo singlePromo, String rewardAmount) {
        if (promoType.equals(PromoType.FRIDGE_DISCOUNT.name())) {

            // The fridge screen receives the promo's extra data both as an argument here and again
            // as the PROMO_EXTRA_KEY extra.
            Intent intent = FridgeActivity.getFridgeProductDetailIntent(requireActivity(), null, null, singlePromo.getPromoExtraData());

            intent.putExtra("MODE_SERVICE_SELECTED_KEY", true);
            intent.putExtra("PROMO_EXTRA_KEY", singlePromo.getPromoExtraData());

            // Started from the hosting activity rather than the fragment, so the result with this
            // request code is delivered to the activity's onActivityResult.
            requireActivity().startActivityForResult(intent, 137);
        } else if (promoType.equals(PromoType.DISCOUNT_DETAIL.name())) {
            BusManager.getInstance().post(new PromoDetailEvent(promoId, singlePromo.getPromoType()));
        } else if (promoType.equals(PromoType.REWARD_PAYPAL.name())) {
            // Only this branch forwards the reward amount. The fallback below sends null.
            BusManager.getInstance().post(new PromoRequestEvent(promoId, promoType, rewardAmount));
        } else {
            BusManager.getInstance().post(new PromoRequestEvent(promoId, promoType, null));
        }
    }

    /**
     * Rebuilds the rows from the server response. Title, description and icon come straight from
     * the response, and the expiry date is turned into a friendly format.
     */
    private void fillSingleRowPromoFromResponse(List<SinglePromo> list) {
        mListRowPromo.clear();
        for (final SinglePromo item : list) {

            final int promoId = item.getPromoId();
            final SingleRowPromo singleRowPromo = new SingleRowPromo();

            singleRowPromo.setPromoType(item.getPromoType());
            singleRowPromo.setPromoIcon(item.getPromoIcon());
            singleRowPromo.setPromoTitle(item.getPromoTitle());
            singleRowPromo.setPromoDescription(item.getPromoDescription());

            // The reward amount is copied only when present, so a row without one keeps the row's
            // default.
            if (item.getPromoRewardAmount() != null) {
                singleRowPromo.setPromoRewardAmount(item.getPromoRewardAmount());
            }

            singleRowPromo.setPromoExpireTime(FormatUtil.convertDateToFriendlyFormat(item.getPromoExpireTime(), requireContext()));

            // Tapping the row shows the spinner first, and handleClick then decides which event or
            // screen follows.
            singleRowPromo.setClickListener(view -> {
                showSpinner(true);
                handleClick(item.getPromoType(), promoId, item, item.getPromoRewardAmount());
            });

            if (item.getPromoType().equals(PromoType.DISCOUNT.toString())) {
                checkIfPromoDiscountIsActivated(singleRowPromo);
            } else if (item.getPromoType().equals(PromoType.COMBO.toString()) && SharedPreferenceManager.get().getBoolean("CONNECTED_TO_DISCOUNT_PROMO_VM", false)) {
                singleRowPromo.setPromoActive(false);
            }

            mListRowPromo.add(singleRowPromo);
            Collections.sort(mListRowPromo, (pro1, pro2) -> {
                if (pro2.getPromoActive() == pro1.getPromoActive()) {
                    return 0;
                } else {
                    return pro2.getPromoActive() ? 1 : -1;
                }
            });

            mAdapterPromo.notifyDataSetChanged();
        }

    }

    private void checkIfPromoIsActivated(PromoRealmEntity item, SingleRowPromo singleRowPromo) {

    }

    private void checkIfPromoRewardIsActivated(PromoRealmEntity item, SingleRowPromo singleRowPromo) {

    }

    /**
     * A nonzero surcharge stored for the current session makes the discount inactive, even when
     * the connected flag is set. If the surcharge is zero and the flag is true, the row becomes
     * active. If neither holds, the row's active state is left unchanged.
     */
    private void checkIfPromoDiscountIsActivated(SingleRowPromo singleRowPromo) {
        if (SharedPreferenceManager.get().getInt("DISCOUNT_SURCHARGE_IN_VM_SESSION", 0) != 0) {
            singleRowPromo.setPromoActive(false);
        } else if (SharedPreferenceManager.get().getBoolean("CONNECTED_TO_DISCOUNT_PROMO_VM", false)) {
            singleRowPromo.setPromoActive(true);
        }
    }

    /**
     * Copies the title and description from the entity's per-language strings. Within each loop a
     * later matching entry overwrites an earlier one, so the last match wins.
     */
    private void setPromoLanguage(PromoRealmEntity item, SingleRowPromo singleRowPromo) {
        if (Locale.getDefault().getLanguage().toUpperCase().equalsIgnoreCase("xx")) {
            for (PromoStringsRealmEntity pr : item.getPromoStringsList()) {
                if (pr.getLang().equalsIgnoreCase("xx")) {
                    singleRowPromo.setPromoTitle(pr.getPromoTitle());
                    singleRowPromo.setPromoDescription(pr.getPromoDescription());
                }
            }

            // In this branch, a description still null or empty after the first pass leads to a
            // second pass that matches on the device language.
            if (singleRowPromo.getPromoDescription() == null || singleRowPromo.getPromoDescription().isEmpty()) {
                for (PromoStringsRealmEntity pr : item.getPromoStringsList()) {
                    if (pr.getLang().equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                        singleRowPromo.setPromoTitle(pr.getPromoTitle());
                        singleRowPromo.setPromoDescription(pr.getPromoDescription());
                    }
                }
            }

        } else {
            for (PromoStringsRealmEntity pr : item.getPromoStringsList()) {
                if (pr.getLang().equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    singleRowPromo.setPromoTitle(pr.getPromoTitle());
                    singleRowPromo.setPromoDescription(pr.getPromoDescription());
                }
            }
        }
    }

    @Override
    public void onPause() {
        BusManager.getInstance().unregister(this);
        // clear() disposes the current subscriptions but leaves the composite usable, so the next
        // onResume can add a new fetch to it.
        disposables.clear();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discounts_and_promo, container, false);

        mPromoRecyclerView = rootView.findViewById(R.id.notificationsList);
        overlay = rootView.findViewById(R.id.overlay);
        spinner = rootView.findViewById(R.id.spinner);
        mToolbar = rootView.findViewById(R.id.toolbar);
        // The adapter must exist before setupRecyclerView runs, because that method attaches it.
        mAdapterPromo = new PromoListAdapter(requireActivity(), mListRowPromo);

        mToolbar.setNavigationOnClickListener(view -> {
            requireActivity().onBackPressed();
        });

        setupRecyclerView();

        return rootView;
    }

    public void setupRecyclerView() {
        mPromoRecyclerView.setNestedScrollingEnabled(false);
        mPromoRecyclerView.setAdapter(mAdapterPromo);
    }

    public void showSpinner(boolean show) {
        if (show) {
            overlay.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
        } else {
            overlay.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Lets other parts of the app show or hide the overlay through the bus, but only while the
     * fragment is registered, between onResume and onPause.
     */
    @Subscribe
    public void onShowSpinnerEvent(ShowSpinnerEvent showSpinnerEvent) {
        showSpinner(showSpinnerEvent.show);
    }

    /**
     * Reloads the rows from the local database. The list is turned into rows inside the try block,
     * so the entities are read while the Realm is still open. The Realm is closed when the block
     * ends.
     */
    @Subscribe
    public void onVMPromoEvent(VMPromoEvent event) {
        try (Realm realm = Realm.getDefaultInstance()) {
            List<PromoRealmEntity> list = UserPromoDAO.getPromoForDiscountFragmentOnConnection("", realm);
            fillSingleRowPromoAndNotify(list);
        }
    }

    public void getPromo() {

        // The connection is checked before any request. When offline, a dialog with close and
        // retry is shown instead.
        if (OSUtils.hasInternetConnection(requireContext())) {

            // The request runs on the io scheduler and its callbacks on the main thread, so they
            // can update views. The spinner is shown on subscribe. doOnTerminate hides it after
            // either success or error.
            disposables.add(SmartVendingClient.INSTANCE.getPromo(requireContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> {
                        showSpinner(true);
                    })
                    .doOnTerminate(() -> {
                        showSpinner(false);
                    }).doOnError(throwable -> {
                        showSpinner(false);
                    })
                    .doOnComplete(() -> {
                        showSpinner(false);
                    })
                    .subscribe(promoResponse -> {
                        // The stored notification counter is set to the number of promos received,
                        // before the rows are rebuilt from the same list.
                        PromoManager.INSTANCE.updateNotificationCounterOnDb(promoResponse.getPromo().size());
                        fillSingleRowPromoFromResponse(promoResponse.getPromo());
                    }, throwable -> {
                        throwable.printStackTrace();
                        // HttpErrorManager gets the first chance to handle the error. The generic
                        // full-screen dialog appears only when it reports the error as not
                        // consumed. Closing that dialog finishes the hosting activity.
                        boolean consumed = HttpErrorManager.INSTANCE.handleHttpError(throwable, requireContext());
                        if (!consumed) {
                            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                                    requireActivity(),
                                    R.string.generic_something_went_wrong_error,
                                    getString(R.string.generic_temporary_error_retry),
                                    R.string.generic_close,
                                    () -> {
                                        requireActivity().finish();
                                        return Unit.INSTANCE;
                                    },
                                    null,
                                    null,
                                    null,
                                    null).show();
                        }
                    }));

        } else {

            AlertDialogManager.INSTANCE.showFullScreenErrorDialog(
                    requireActivity(),
                    R.string.generic_something_went_wrong_error,
                    getString(R.string.error_no_internet_connection),
                    R.string.generic_close,
                    () -> {
                        requireActivity().finish();
                        return Unit.INSTANCE;
                    },
                    R.string.retry,
                    () -> {
                        // Retry calls getPromo again, which checks the connection again. If the
                        // device is still offline, the same dialog is shown again.
                        getPromo();
                        return Unit.INSTANCE;
                    },
                    null,
                    null).show();
        }
    }

}
