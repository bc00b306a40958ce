/*
 * Lists the free vends the user holds, one row per machine category whose count is nonzero.
 * onCreateView reads six counters from UserDAO through fillData, builds a row for each nonzero
 * count with a category icon and label, and gives the list to a new adapter in setupRecyclerView.
 * The counts are read only when the view is created, so the rows change only when the view is
 * built again.
 */
package com.renrafen.vending.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renrafen.vending.R;
import com.renrafen.vending.model.singlerow.SingleFreeVendWalletListRow;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.ui.adapter.FreeVendWalletListAdapter;
import com.renrafen.vending.ui.widget.recyclerview.RecyclerViewEmptySupport;
import com.renrafen.vending.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class FreeVendWalletListFragment extends TrackedFragment {

    public static final String TAG = "FreeVendWalletListFragment";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private LinearLayoutManager layoutManager;
    private FreeVendWalletListAdapter mFreeVendWalletListAdapter;
    private RecyclerViewEmptySupport mFreeVendWalletListRecylerView;
    /**
     * Replaced by the result of fillData in onCreateView before the adapter is created, so the
     * adapter always gets the freshly built list.
     */
    private List<SingleFreeVendWalletListRow> mSingleFreeVendWalletListRows = new ArrayList<>();

    public static FreeVendWalletListFragment newInstance(int sectionNumber) {

        FreeVendWalletListFragment fragment = new FreeVendWalletListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.Analytics_FreeVendWalletListFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_free_vend_wallet_list, container, false);

        mSingleFreeVendWalletListRows = fillData();

        mFreeVendWalletListRecylerView = rootView.findViewById(R.id.freeVendRecyclerView);
        // Tells the RecyclerView its size does not depend on the adapter's contents, so changes to
        // the contents do not trigger a new layout of the view itself.
        mFreeVendWalletListRecylerView.setHasFixedSize(true);

        // Must run after the view has been found above, because it sets the layout manager and the
        // adapter on that view.
        setupRecyclerView();
        return rootView;
    }

    public void setupRecyclerView() {
        mFreeVendWalletListAdapter = new FreeVendWalletListAdapter(getActivity(), mSingleFreeVendWalletListRows);
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mFreeVendWalletListRecylerView.setLayoutManager(layoutManager);
        mFreeVendWalletListRecylerView.setNestedScrollingEnabled(false);
        mFreeVendWalletListRecylerView.setAdapter(mFreeVendWalletListAdapter);
    }

    /**
     * Builds the rows in a fixed order: warm, cold, snack, mixed, non-food, recycle. A category is
     * skipped only when its count is exactly zero. For example, warm 2, cold 0 and snack 3, with
     * the rest 0, give two rows: warm with 2, then snack with 3. When every count is zero the list
     * is empty.
     */
    private List<SingleFreeVendWalletListRow> fillData() {
        List<SingleFreeVendWalletListRow> list = new ArrayList<>();

        int warmNum = UserDAO.getWarmFreeVendNum();
        int coldNum = UserDAO.getColdFreeVendNum();
        int snackNum = UserDAO.getSnackFreeVendNum();
        int mixedNum = UserDAO.getMixedFreeVendNum();
        int nonFoodNum = UserDAO.getNonFoodFreeVendNum();
        int recycleNum = UserDAO.getFreeRecycleNum();

        // Every icon URL is this base, which ends with the screen density folder, followed by a
        // fixed file name for the category.
        String iconBaseUrl = "https://app.vending.example:443/smart-vending-webapp/assets/img/brand-600/notifications/android/preview/"
                + WidgetUtil.getMonitorDensity(getActivity()) + "/";

        // A negative count also passes this check, because the test is != 0 and not > 0. The same
        // holds for each check below.
        if (warmNum != 0) {
            SingleFreeVendWalletListRow warm = new SingleFreeVendWalletListRow.Builder()
                    .setIcon(iconBaseUrl + "coffee.png")
                    .setName(getString(R.string.vm_type_warm))
                    .setNumber(warmNum)
                    .build();
            list.add(warm);
        }

        if (coldNum != 0) {
            SingleFreeVendWalletListRow cold = new SingleFreeVendWalletListRow.Builder()
                    .setIcon(iconBaseUrl + "cold.png")
                    .setName(getString(R.string.vm_type_cold))
                    .setNumber(coldNum)
                    .build();
            list.add(cold);
        }

        if (snackNum != 0) {
            SingleFreeVendWalletListRow snack = new SingleFreeVendWalletListRow.Builder()
                    .setIcon(iconBaseUrl + "snack.png")
                    .setName(getString(R.string.vm_type_snack))
                    .setNumber(snackNum)
                    .build();
            list.add(snack);
        }

        if (mixedNum != 0) {
            SingleFreeVendWalletListRow mixed = new SingleFreeVendWalletListRow.Builder()
                    .setIcon(iconBaseUrl + "mixed.png")
                    .setName(getString(R.string.vm_type_mixed))
                    .setNumber(mixedNum)
                    .build();
            list.add(mixed);
        }

        if (nonFoodNum != 0) {
            SingleFreeVendWalletListRow nonFood = new SingleFreeVendWalletListRow.Builder()
                    .setIcon(iconBaseUrl + "nofood.png")
                    .setName(getString(R.string.vm_type_non_food))
                    .setNumber(nonFoodNum)
                    .build();
            list.add(nonFood);
        }

        if (recycleNum != 0) {
            SingleFreeVendWalletListRow recycle = new SingleFreeVendWalletListRow.Builder()
                    .setIcon(iconBaseUrl + "tritech.png")
                    .setName(getString(R.string.vm_type_recycle))
                    .setNumber(recycleNum)
                    .build();
            list.add(recycle);
        }

        return list;
    }
}
