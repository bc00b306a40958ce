/*
 * Shows four LED-state cards for reporting a fault on a machine. A tap on a card posts a
 * SendFaultTypeEvent whose fault-code string tells the bus listener which case was picked. The
 * all-on and yellow-only taps also log a FAQ ticket event first. The red-only and all-off cards
 * start hidden in onCreateView. onResume shows each of them only when the shared ReportsModel
 * response lists the matching service type and the current wallet has a main office code. That
 * check needs the card fields bound, so it relies on onCreateView running before onResume.
 */
package com.renrafen.vending.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrafen.vending.R;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.SendFaultTypeEvent;
import com.renrafen.vending.model.type.ServiceListType;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel;
import com.renrafen.vending.util.logger.EventsLog;
import com.renrafen.vending.util.logger.LoggableEvents;
import com.renrafen.vending.util.logger.logdatamodel.FaqTicketData;

import io.realm.Realm;

public class ReportBoxFaultFragment extends TrackedFragment {

    public static final String TAG = "ReportBoxFaultFragment";

    private Toolbar mToolbar;

    private ConstraintLayout mHeaderContainer;
    /**
     * Each card field is bound in onCreateView. The all-off and red-only cards also have their
     * visibility switched in onResume.
     */
    private CardView mAllLedTurnOff;
    private CardView mAllLedTurnOn;
    private CardView mOnlyRedLedTurnOn;
    private CardView mOnlyYellowLedTurnOn;

    public static ReportBoxFaultFragment newInstance() {
        ReportBoxFaultFragment fragment = new ReportBoxFaultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.Analytics_ReportVMFault);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If there is no response, or its service list is null or empty, the whole block is
        // skipped. The two cards then keep their current visibility, which is GONE when
        // onCreateView has just run.
        if (ReportsModel.INSTANCE.getResponse() != null &&
                ReportsModel.INSTANCE.getResponse().getServices() != null &&
        !ReportsModel.INSTANCE.getResponse().getServices().isEmpty()) {
            // Each flag becomes true if any service has the matching type. Services with a null
            // type are skipped, and duplicates of the same type change nothing.
            Boolean hasRedLed = false;
            Boolean hasLedOff = false;
            for (int i = 0; i < ReportsModel.INSTANCE.getResponse().getServices().size(); i++) {
                if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType() != null) {
                    // The types are compared by enum constant name rather than by reference.
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_FAULT_RED_LED_ON.name())) {
                        hasRedLed = true;
                    }
                    if (ReportsModel.INSTANCE.getResponse().getServices().get(i).getType().name().equals(ServiceListType.TICKET_FAULT_LED_OFF.name())) {
                        hasLedOff = true;
                    }
                }
            }
            // try-with-resources closes this Realm instance as soon as the wallet has been read.
            try (Realm realm = Realm.getDefaultInstance()) {
                WalletRealmEntity walletRealmEntity = UserWalletDAO.getCurrentWallet(realm);
                // Each card needs both conditions. For example, if the services hold only
                // TICKET_FAULT_RED_LED_ON and the wallet has a main office code, the red-only card
                // is shown and the all-off card is set to GONE. The same wallet with no code hides
                // both cards.
                if (hasRedLed && walletRealmEntity.getWalletMainOfficeCod() != null) {
                    mOnlyRedLedTurnOn.setVisibility(View.VISIBLE);
                }else {
                    mOnlyRedLedTurnOn.setVisibility(View.GONE);
                }
                if(hasLedOff && walletRealmEntity.getWalletMainOfficeCod() != null){
                    mAllLedTurnOff.setVisibility(View.VISIBLE);
                }else {
                    mAllLedTurnOff.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_report_box_fault, container, false);

        mAllLedTurnOff = rootView.findViewById(R.id.allOff);
        mAllLedTurnOn=rootView.findViewById(R.id.allOn);
        mOnlyRedLedTurnOn=rootView.findViewById(R.id.onlyRed);
        mOnlyYellowLedTurnOn=rootView.findViewById(R.id.onlyYellow);
        mHeaderContainer = rootView.findViewById(R.id.headContainer);

        mAllLedTurnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bus listener receives only the fault code as a plain string, so these
                // literals must match whatever it compares them with.
                BusManager.getInstance().post(new SendFaultTypeEvent("FAULT_LED_OFF"));
            }
        });

        mAllLedTurnOn.setOnClickListener(objectView->{
            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.FAQ_TICKET, new FaqTicketData());
            BusManager.getInstance().post(new SendFaultTypeEvent("FAULT_LED_ON"));
        });

        mOnlyRedLedTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusManager.getInstance().post(new SendFaultTypeEvent("FAULT_RED_LED_ON"));
            }
        });

        mOnlyYellowLedTurnOn.setOnClickListener(objectView->{
            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.FAQ_TICKET, new FaqTicketData());
            BusManager.getInstance().post(new SendFaultTypeEvent("FAULT_YELLOW_LED_ON"));
        });

        // Both conditional cards start hidden, so they appear only after onResume has confirmed
        // the matching service and the office code.
        mOnlyRedLedTurnOn.setVisibility(View.GONE);
        mAllLedTurnOff.setVisibility(View.GONE);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
