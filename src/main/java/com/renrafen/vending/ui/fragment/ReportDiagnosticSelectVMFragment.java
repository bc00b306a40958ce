/*
 * Lists vending machines for a diagnostic session and drives the searching, found and not-found
 * states of the screen. onCreate opens a Realm and loads the user's favourite machines.
 * onCreateView seeds the shared list with those favourites, and the adapter renders that same list
 * object. While the fragment is resumed, it receives bus events. NewDeviceFound adds scanned
 * machines that pass the filters. ItemLoadCompleteEvent ends the loader with a success or failed
 * animation. The two diagnostic result events hide the host's progress bar and show a closing
 * dialog. The host activity must be a ReportDiagnosticSelectVMActivity, because onAttach casts to
 * it and onNewDeviceFound updates its counter.
 */
package com.renrafen.vending.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.renrafen.vending.R;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.DiagnosticConnectionErrorEvent;
import com.renrafen.vending.manager.eventbus.event.DiagnosticResultSuccessEvent;
import com.renrafen.vending.manager.eventbus.event.ItemLoadCompleteEvent;
import com.renrafen.vending.manager.eventbus.event.NewDeviceFound;
import com.renrafen.vending.manager.eventbus.event.OnReportDeviceItemClick;
import com.renrafen.vending.manager.eventbus.event.RetryScanInDiagnosticSessionEvent;
import com.renrafen.vending.manager.multiwallet.MultiWalletManager;
import com.renrafen.vending.model.singlerow.SingleRowSearchVMDevice;
import com.renrafen.vending.persistence.dao.UserDAO;
import com.renrafen.vending.persistence.entity.VmFavoriteRealmEntity;
import com.renrafen.vending.ui.activity.ReportDiagnosticSelectVMActivity;
import com.renrafen.vending.ui.adapter.ReportSelectVMListAdapter;
import com.renrafen.vending.ui.utils.Alert;
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager;
import com.renrafen.vending.ui.widget.dialogs.DiagnosticDialog;
import com.renrafen.vending.ui.widget.dialogs.ErrorDialog;
import com.renrafen.vending.ui.widget.recyclerview.RecyclerViewEmptySupport;
import com.renrafen.vending.util.FormatUtil;
import com.renrafen.vending.util.comparator.LeDeviceComparator;
import com.renrafen.vending.util.logger.EventsLog;
import com.renrafen.vending.util.logger.LoggableEvents;
import com.renrafen.vending.util.logger.logdatamodel.DiagnosticNoVmFound;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class ReportDiagnosticSelectVMFragment extends TrackedFragment {

    public final static String TAG = "ReportDiagnosticSelectVMFragment";

    /**
     * When this flag is true at creation, the searching texts and the looping loader are set as
     * soon as the view exists.
     */
    private final static String ARGS_IS_SCANNING = "ARGS_IS_SCANNING";

    /**
     * Holds the BLE addresses of scanned devices already added to the list. onNewDeviceFound
     * checks it to drop repeat advertisements, and the retry button clears it.
     */
    private Map<String, SingleRowSearchVMDevice> mBleAddressMap;
    /**
     * The adapter receives this exact list object, so any change here appears on screen only after
     * notifyDataSetChanged. It holds the favourites plus the scanned devices.
     */
    private List<SingleRowSearchVMDevice> mDeviceFoundedList = new ArrayList<>();

    /**
     * Read once in onCreate from realmInstance. That Realm stays open until onDestroy, so these
     * entities can still be read while the fragment lives.
     */
    private List<VmFavoriteRealmEntity> mVendingMachineFavouriteEntities;
    private Realm realmInstance;

    private RecyclerViewEmptySupport mVendingMachineRecyclerView;

    private RelativeLayout mInteractiveDiagnosticBox;
    private Button mRetryButton;
    private LottieAnimationView mLoadingAnim;
    private TextView mTextTitle;
    private TextView mTextSubtitle;

    /**
     * A scanned device with this address is never added to the list.
     */
    private String mConnectedDeviceAddress;

    /**
     * This is the host activity itself, assigned in onAttach. The diagnostic event handlers call
     * it to send logs and hide the progress bar.
     */
    private SendLogErrorListener mSendLogErrorListener;

    public static ReportDiagnosticSelectVMFragment newInstance(boolean isScanning) {
        ReportDiagnosticSelectVMFragment fragment = new ReportDiagnosticSelectVMFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_SCANNING, isScanning);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.Analytics_ReportSearchVM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This Realm is opened in onCreate and closed in onDestroy, so it spans the whole life of
        // the fragment and of the favourites read from it.
        realmInstance = Realm.getDefaultInstance();

        mVendingMachineFavouriteEntities = UserDAO.getFavouriteVendingMachine(realmInstance);
        mBleAddressMap = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        realmInstance.close();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This direct cast throws ClassCastException if the fragment is attached to any other
        // activity.
        mSendLogErrorListener = (ReportDiagnosticSelectVMActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_diagnostic_search_vm, container, false);

        mInteractiveDiagnosticBox=rootView.findViewById(R.id.interactiveDiagnosticBox);

        mRetryButton=rootView.findViewById(R.id.retry_btn);

        mVendingMachineRecyclerView = rootView.findViewById(R.id.vendingMachineList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mVendingMachineRecyclerView.setLayoutManager(layoutManager);
        mVendingMachineRecyclerView.setHasFixedSize(true);

        // Favourites are not in the list yet at this point. initializeStaticDeviceList fills it
        // before the view is returned, so the first layout already shows them.
        RecyclerView.Adapter adapter = new ReportSelectVMListAdapter(getActivity(), mDeviceFoundedList);
        mVendingMachineRecyclerView.setAdapter(adapter);

        mLoadingAnim = rootView.findViewById(R.id.loading_anim);

        mTextTitle = rootView.findViewById(R.id.listTitle_txt);
        mTextSubtitle = rootView.findViewById(R.id.listDescription_txt);


        // Without the flag, or with no arguments, the layout's own texts and loader state are kept
        // until ItemLoadCompleteEvent arrives.
        if(getArguments()!=null && getArguments().getBoolean(ARGS_IS_SCANNING)){
            mTextTitle.setText(getString(R.string.select_vm_subtitle_searching));
            mTextSubtitle.setText(getString(R.string.select_vm_description_searching));
            mLoadingAnim.setAnimation(R.raw.icn_loader_white);
            mLoadingAnim.setVisibility(View.VISIBLE);
            mLoadingAnim.setRepeatCount(LottieDrawable.INFINITE);
            mLoadingAnim.setSpeed(1f);
            mLoadingAnim.playAnimation();

        }


        // A retry posts the retry event, empties the list (favourites included) and restarts the
        // infinite loader. The searching texts set last are the ones shown. mBleAddressMap is
        // cleared too, so addresses found before the retry can be listed again by onNewDeviceFound.
        mRetryButton.setOnClickListener(objectView->{
            BusManager.getInstance().post(new RetryScanInDiagnosticSessionEvent());

            mLoadingAnim.cancelAnimation();

            mTextTitle.setText(getString(R.string.select_vm_subtitle_not_found));
            mTextSubtitle.setText(getString(R.string.select_vm_description_not_found));

            mInteractiveDiagnosticBox.setVisibility(View.INVISIBLE);
            mVendingMachineRecyclerView.setVisibility(View.INVISIBLE);

            mDeviceFoundedList.clear();
            mBleAddressMap.clear();

            mLoadingAnim.setAnimation(R.raw.icn_loader_white);
            mLoadingAnim.playAnimation();
            mLoadingAnim.setRepeatCount(LottieDrawable.INFINITE);
            mLoadingAnim.setSpeed(1f);

            mTextTitle.setText(getString(R.string.select_vm_subtitle_searching));
            mTextSubtitle.setText(getString(R.string.select_vm_description_searching));
        });
        

        // This needs mVendingMachineFavouriteEntities, which onCreate has already loaded, because
        // onCreateView always runs after onCreate.
        initializeStaticDeviceList();

        return rootView;
    }




    /**
     * The tag lookup keeps a second copy of the dialog from being added while one is already
     * attached to the activity's fragment manager.
     */
    private void showNoInternetErrorDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag("NO_INTERNET_ERROR_TAG") == null) {
            ErrorDialog.newInstance(getString(R.string.error_no_internet_connection),
                    getString(R.string.notice_dialog_title)).show(fm, "NO_INTERNET_ERROR_TAG");
        }
    }

    private void initializeStaticDeviceList() {

        // Favourites are keyed by address, so two entries with the same address leave only the
        // last one. Because HashMap has no order, the favourites come out in no set order until a
        // scanned device triggers the sort.
        final Map<String, SingleRowSearchVMDevice> tempListFavouriteDevices = new HashMap<>();

        for (final VmFavoriteRealmEntity vmEntity : mVendingMachineFavouriteEntities) {
            SingleRowSearchVMDevice deviceFavourite = new SingleRowSearchVMDevice();

            deviceFavourite.setDeviceType(FormatUtil.getTypeVmString(vmEntity.getVendingMachineName(), getActivity()));
            deviceFavourite.setDeviceImage(FormatUtil.getTypeNewImageVM(vmEntity.getVendingMachineName()));
            deviceFavourite.setDeviceSerial(getRegistrationNum(vmEntity.getVendingMachineName()));
            deviceFavourite.setDeviceName(vmEntity.getVendingMachineName());
            deviceFavourite.setDeviceInfo(FormatUtil.parseInfoVMShort(vmEntity.getVendingMachineName(), getActivity()));
            deviceFavourite.setDeviceAddress(vmEntity.getVendingMachineAddress());
            // The click posts the stored address and name, so the receiver handles a favourite the
            // same way as a scanned device.
            deviceFavourite.setOnClickListener(deviceView -> {
                BusManager.getInstance().post(new OnReportDeviceItemClick(vmEntity.getVendingMachineAddress(), vmEntity.getVendingMachineName()));
            });
            deviceFavourite.setDeviceWallet(MultiWalletManager.getWalletBrandByDeviceName(vmEntity.getVendingMachineName()));

            deviceFavourite.setFavourite(true);
            // Favourites get a fixed rssi of 1 instead of a measured signal value. They are also
            // never entered in mBleAddressMap.
            deviceFavourite.setRssi(1);


            tempListFavouriteDevices.put(vmEntity.getVendingMachineAddress(), deviceFavourite);

        }

        // The list is cleared first because it is a field that outlives the view. Without the
        // clear, a recreated view would list every favourite twice.
        mDeviceFoundedList.clear();
        mDeviceFoundedList.addAll(tempListFavouriteDevices.values());
    }

    @Override
    public void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
    }



    @Override
    public void onPause() {
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onNewDeviceFound(NewDeviceFound event) {
        // The name is cleaned before any check. It is dropped if it is null, if MultiWalletManager
        // rejects it, or if its address is already in mBleAddressMap.
        String deviceName = MultiWalletManager.cleanOnlineChar(event.deviceName);
        if (deviceName == null || !MultiWalletManager.checkDeviceNameInMultiWallet(deviceName) || mBleAddressMap.containsKey(event.deviceAddress)) {
            return;
        }

        //aggiorno il numero di vm ricevuti dalla scansione in modo da controllare se sono a zero per mostrare l'alert
        if(getActivity() instanceof ReportDiagnosticSelectVMActivity)
            ((ReportDiagnosticSelectVMActivity)getActivity()).mNumDevicesFound++;

        // The row is built before the favourite and connected-address checks. The counter above
        // has already been incremented even for a device those checks then drop.
        SingleRowSearchVMDevice bleDevice = new SingleRowSearchVMDevice();
        bleDevice.setDeviceName(deviceName);
        bleDevice.setDeviceInfo(FormatUtil.parseInfoVMShort(deviceName, getActivity()));
        bleDevice.setRssi(event.rssi);
        bleDevice.setDeviceAddress(event.deviceAddress);
        bleDevice.setDeviceType(FormatUtil.getTypeVmString(deviceName, getActivity()));
        bleDevice.setDeviceImage(FormatUtil.getTypeNewImageVM(deviceName));
        bleDevice.setDeviceSerial(getRegistrationNum(deviceName));
        bleDevice.setOnClickListener(deviceView -> {
            BusManager.getInstance().post(new OnReportDeviceItemClick(event.deviceAddress, deviceName));
        });
        bleDevice.setDeviceWallet(MultiWalletManager.getWalletBrandByDeviceName(deviceName));

        //discard favourite device
        for (VmFavoriteRealmEntity vmEntity : mVendingMachineFavouriteEntities) {
            // A favourite is skipped only when both its name and its address match. A scanned
            // device whose address is stored under another name is still listed. Matching
            // favourites never reach mBleAddressMap, so each of their advertisements passes the
            // duplicate check again.
            if (deviceName.equals(vmEntity.getVendingMachineName()) && event.deviceAddress.equals(vmEntity.getVendingMachineAddress())) {
                return;
            }
        }

        if (event.deviceAddress.equals(mConnectedDeviceAddress)) return;

        // Recording the address here makes later advertisements from the same device hit the early
        // return above.
        mBleAddressMap.put(event.deviceAddress, bleDevice);
        mDeviceFoundedList.add(bleDevice);
        // The whole list is re-sorted on every addition, favourites included, so each new device
        // takes its place according to LeDeviceComparator.
        Collections.sort(mDeviceFoundedList, new LeDeviceComparator());


        // The retry button is visible only after a load that found nothing. In that case a
        // late-found device brings the list back in place of the diagnostic box. Otherwise the
        // visibility of both views is left as it is.
        if (mRetryButton.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "onNewDeviceFound");
            mInteractiveDiagnosticBox.setVisibility(View.INVISIBLE);
            mVendingMachineRecyclerView.setVisibility(View.VISIBLE);
        }


        mVendingMachineRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onItemsLoadComplete(ItemLoadCompleteEvent event) {
        // With a repeat count of 0 and double speed, the final animation plays once, quickly,
        // instead of looping like the searching loader.
        mLoadingAnim.setRepeatCount(0);
        mLoadingAnim.setSpeed(2f);

        // The list counts favourites too. The failed state therefore appears only when the user
        // has no favourites and the scan added nothing.
        if (mDeviceFoundedList.isEmpty()) {
            mLoadingAnim.setAnimation(R.raw.icn_failed_white);

            mTextTitle.setText(getString(R.string.select_vm_subtitle_not_found));
            mTextSubtitle.setText(getString(R.string.select_vm_description_not_found));

            Log.d(TAG,"mDeviceFoundedList is Empty");


            EventsLog.INSTANCE.logEvent(LoggableEvents.Events.DIAGNOSTIC_NO_VM_FOUND, new DiagnosticNoVmFound());

            mInteractiveDiagnosticBox.setVisibility(View.VISIBLE);
            mVendingMachineRecyclerView.setVisibility(View.INVISIBLE);
            mRetryButton.setVisibility(View.VISIBLE);


        } else {
            mLoadingAnim.setAnimation(R.raw.icn_success_white);

            Log.d(TAG,"mDeviceFoundedList is not Empty");

            mTextTitle.setText(getString(R.string.select_vm_subtitle_searching));
            mTextSubtitle.setText(getString(R.string.select_vm_description_searching));


            mRetryButton.setVisibility(View.INVISIBLE);
            mInteractiveDiagnosticBox.setVisibility(View.INVISIBLE);
            mVendingMachineRecyclerView.setVisibility(View.VISIBLE);

            mVendingMachineRecyclerView.getAdapter().notifyDataSetChanged();
        }

        mLoadingAnim.playAnimation();
    }


    @Subscribe
    public void onDiagnosticConnectionFailedEvent(DiagnosticConnectionErrorEvent event){
        // On failure the diagnostic error log is sent and the progress bar hidden before the
        // dialog check. Both always happen, even when no dialog is shown.
        mSendLogErrorListener.sendDiagnosticLogError();
        mSendLogErrorListener.hideProgressBar();
        FragmentManager fm = getFragmentManager();
        // A new dialog is shown only when no fragment tagged DiagnosticDialog.TAG is attached.
        if (fm.findFragmentByTag(DiagnosticDialog.TAG) == null) {
            showDiagnosticDialog(R.string.notice_dialog_title, getString(R.string.diagnostic_error_dialog_message));
        }
    }

    @Subscribe
    public void onDiagnosticResultSuccessEvent(DiagnosticResultSuccessEvent event){
        mSendLogErrorListener.hideProgressBar();
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentByTag(DiagnosticDialog.TAG) == null) {
            showDiagnosticDialog(R.string.notice_dialog_title, getString(R.string.diagnostic_success_dialog_message));
        }
    }


    /**
     * Shows a single-button alert. Its close action asks the host to disconnect from the machine
     * and then finishes the activity, but only when the host is a
     * ReportDiagnosticSelectVMActivity.
     */
    private void showDiagnosticDialog(Integer title, String message) {

        Alert alert = new Alert.SimpleWithMessage(
                title,
                message,
                R.string.generic_close,
                () -> {
                    if (requireActivity() instanceof ReportDiagnosticSelectVMActivity){
                        ((ReportDiagnosticSelectVMActivity) requireActivity()).disconnectRequestFromVM();
                        requireActivity().finish();
                    }
                    return Unit.INSTANCE;
                },
                null,
                null,
                null
        );


        AlertDialogManager.INSTANCE.showNewAlertDialog(
                requireActivity(),
                alert,
                null
        ).show();
    }

    /**
     * Each row marked connected becomes previously connected, and the adapter is refreshed once
     * for every such row.
     */
    private void updateConnectionState() {
        for (SingleRowSearchVMDevice device : mDeviceFoundedList){
            if (device.isConnected()){
                device.setConnected(false);
                device.setPreviouslyConnected(true);
                mVendingMachineRecyclerView.getAdapter().notifyDataSetChanged();

            }
        }
    }

    /**
     * The host activity must implement this. sendDiagnosticLogError and hideProgressBar are called
     * from the diagnostic event handlers above.
     */
    public interface SendLogErrorListener{
        void sendLogError();
        void sendDiagnosticLogError();
        void hideProgressBar();
    }

    /**
     * Always returns the same waiting placeholder string, whatever device name is passed in.
     */
    private String getRegistrationNum(final String deviceName) {
        return getString(R.string.placeholder_waiting_vm_reg_num);
    }

}
