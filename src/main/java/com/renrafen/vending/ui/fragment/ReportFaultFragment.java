/*
 * Shows a menu of fault categories as cards and turns a tap on a card into a
 * FaultTypeSelectedEvent posted on the shared BusManager, so the screen's subscriber decides the
 * next step. onCreateView inflates the layout, wires the listeners and hides the two machine
 * cards. onResume then reads the shared ReportsModel response and the current Realm wallet to
 * decide whether to show them again, so it relies on the views that onCreateView has already
 * looked up.
 */
package com.renrafen.vending.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.model.type.ServiceListType;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel;

import io.realm.Realm;

public class ReportFaultFragment extends TrackedFragment {

    public static final String TAG = "ReportFaultFragment";
    /**
     * Integer codes carried in FaultTypeSelectedEvent.faultType that tell subscribers which card
     * was tapped.
     */
    public static final int VM_NOT_WORK_TYPE = 0, SMART_TYPE = 1, VM_TURN_OFF_TYPE = 2, CHECK_BOX_STATUS_TYPE = 3;

    private CardView mVmProblem, mSmartphoneProblem, mVmTurnOff, mCheckBoxStatus;
    private Toolbar mToolbar;
    private ConstraintLayout mHeaderContainer;


    /**
     * Needs no parameters: the empty arguments Bundle is enough, because the visible cards are
     * decided later from shared state.
     */
    public static ReportFaultFragment newInstance() {

        ReportFaultFragment fragment = new ReportFaultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    protected String getScreenName() {
        // Supplies the screen name that the TrackedFragment base asks for, read from a string
        // resource.
        return getString(com.renrafen.vending.R.string.Analytics_ReportFault);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);




    }

    @Override
    public void onResume() {

        super.onResume();

        // Acts only when the shared ReportsModel holds a non-empty service list. With no response,
        // or an empty one, both machine cards keep their current visibility, which after
        // onCreateView is GONE.
        if (ReportsModel.INSTANCE.getResponse() != null && ReportsModel.INSTANCE.getResponse().getServices() != null &&
                !ReportsModel.INSTANCE.getResponse().getServices().isEmpty()) {

            Boolean vmTurnOffEnabled = false, vmNotworkEnabled = false;

            // Scans every service and skips entries with a null type; a type listed twice just
            // sets the same flag again. For example, a list holding TICKET_FAULT_VM_OFF and one
            // null-typed entry enables only the turn-off card.
            for (int i = 0; i < ReportsModel.INSTANCE.getResponse().getServices().size(); i++) {

                if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType() != null) {

                    // Types are compared by their name() strings against the ServiceListType
                    // constants.
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_FAULT_VM_OFF.name()))
                        vmTurnOffEnabled = true;

                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_FAULT_VM_ND.name()))
                        vmNotworkEnabled = true;

                }

            }

            // Opens a Realm instance only for the wallet lookup; try-with-resources closes it, so
            // the wallet is read only inside this block.
            try (Realm realm = Realm.getDefaultInstance()) {

                WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);

                // The cards need both the enabled service and a wallet with a main office code
                if (vmTurnOffEnabled && wallet != null && wallet.getWalletMainOfficeCod() != null)
                    mVmTurnOff.setVisibility(View.VISIBLE);
                else
                    mVmTurnOff.setVisibility(View.GONE);

                if (vmNotworkEnabled && wallet != null && wallet.getWalletMainOfficeCod() != null)
                    mVmProblem.setVisibility(View.VISIBLE);
                else
                    mVmProblem.setVisibility(View.GONE);

            }


        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(com.renrafen.vending.R.layout.fragment_report_fault, container, false);

        mVmProblem = layout.findViewById(com.renrafen.vending.R.id.outOfServiceCard);
        mSmartphoneProblem = layout.findViewById(com.renrafen.vending.R.id.checkConnectionCard);
        mVmTurnOff = layout.findViewById(com.renrafen.vending.R.id.shutDownVmCard);
        mCheckBoxStatus = layout.findViewById(com.renrafen.vending.R.id.checkBocCard);

        mHeaderContainer = layout.findViewById(com.renrafen.vending.R.id.headContainer);

        mToolbar = layout.findViewById(com.renrafen.vending.R.id.reportsToolbar);
        mToolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        // Each card posts its own fault code; the fragment itself does not navigate.
        mVmProblem.setOnClickListener(v -> BusManager.getInstance().post(new FaultTypeSelectedEvent(VM_NOT_WORK_TYPE)));

        mVmTurnOff.setOnClickListener(v -> BusManager.getInstance().post(new FaultTypeSelectedEvent(VM_TURN_OFF_TYPE)));

        mCheckBoxStatus.setOnClickListener(v -> BusManager.getInstance().post(new FaultTypeSelectedEvent(CHECK_BOX_STATUS_TYPE)));

        // Hidden until onResume checks the available services
        mVmTurnOff.setVisibility(View.GONE);
        mVmProblem.setVisibility(View.GONE);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bus payload naming the chosen fault category with one of the *_TYPE codes declared above.
     */
    public static class FaultTypeSelectedEvent {
        public int faultType;
        public FaultTypeSelectedEvent(int faultType) {
            this.faultType = faultType;
        }
    }
}
