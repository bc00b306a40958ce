/*
 * Shows the vending machines found by a scan and sends the user's choice on to a machine
 * connection, a fridge or micro market result, wallet onboarding, or a browser tab for adding a
 * card. The fragment does little work itself: clicks from the list adapter and the mode bottom
 * sheet go to SelectVmViewModel inside coroutines, and the view model answers through LiveData
 * that onViewCreated observes. While the fragment is resumed it listens for GPS and Bluetooth
 * state broadcasts on the application context and checks the network every second, and onPause
 * undoes all three, so onResume and onPause must stay paired. Some outcomes finish the host
 * activity with result code 4, 8 or 12 for the caller.
 */
package com.renrafen.vending.ui.connection.select_vm

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.databinding.FragmentSelectVmBinding
import com.renrafen.vending.manager.multiwallet.MultiWalletManager
import com.renrafen.vending.manager.payments.ChromeTabResultHelper
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.ui.activity.PrivacyAndTermsActivity
import com.renrafen.vending.ui.adapter.VmScannedAdapter
import com.renrafen.vending.ui.connection.vm_connection.VmConnectionFragmentDirections
import com.renrafen.vending.ui.fridge.FridgeActivity
import com.renrafen.vending.ui.micro_market.MicroMarketActivity
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.pane_bottom_sheet.PaneBottomSheetFragment
import com.renrafen.vending.ui.widget.bottomsheet.SelectVmModeBottomSheet
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import notification.SupportManager

@AndroidEntryPoint
class SelectVmFragment : Hilt_SelectVmFragment() {

    //#region Variables
    private val viewModel: SelectVmViewModel by viewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws a NullPointerException
     * outside that window.
     */
    private var _binding: FragmentSelectVmBinding? = null
    private val binding get() = _binding!!

    /**
     * Records the outcome of the last openChromeTab call; it starts as INIT, so the when in the
     * openChromeTab observer does nothing until a launch has been tried.
     */
    private var chromeTabResultHelper: ChromeTabResultHelper = ChromeTabResultHelper.INIT

    /**
     * Given a new pool on every onResume, because onPause shuts the previous one down and a
     * shut-down executor takes no new tasks.
     */
    private lateinit var schedulerNetworkCheck: ScheduledExecutorService

    /**
     * Lazy, so one adapter serves the fragment instance across view recreations; row clicks go to
     * onVmScanItemClicked.
     */
    private val vmAdapter: VmScannedAdapter by lazy { VmScannedAdapter(::onVmScanItemClicked) }

    /**
     * Lazy because requireContext needs an attached fragment; the single sheet is reused after
     * that, and its dismiss listener tells the view model the sheet has closed.
     */
    private val selectVmUseBottomSheet: SelectVmModeBottomSheet by lazy {
        SelectVmModeBottomSheet(
            requireContext(),
            ::onModeItemClick,
            ::onAddCardClick,
            ::onNotNowClick,
            DialogInterface.OnDismissListener {
                viewModel.bottomSheetDismissed()
            })
    }
    //#endregion

    //#region Android overrides
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back closes the whole host activity instead of popping the navigation stack; passing
        // this ties the callback to the fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSelectVmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment holds no views after its view is destroyed.
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached and the observers registered before initialize starts the view
        // model, so the first list and state updates have a place to land.
        setupListeners()
        observeViewModel()
        initialize()
    }
    //#endregion

    //#region Receivers & Broadcast Receivers
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // Only a change to the GPS provider restarts the view model; launchWhenResumed holds
            // the work until the fragment is resumed.
            if (intent!!.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                val provider = intent.getStringExtra(LocationManager.EXTRA_PROVIDER_NAME)
                if (provider == LocationManager.GPS_PROVIDER) {
                    lifecycleScope.launchWhenResumed { viewModel.initialize() }
                }
            }
        }
    }
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent!!.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                // Only STATE_TURNING_OFF triggers a restart; a missing extra reads as -1, which
                // matches no state and is ignored.
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    lifecycleScope.launchWhenResumed { viewModel.initialize() }
                }
            }
        }
    }
    //#endregion

    //#region Methods
    override fun onResume() {
        super.onResume()
        // Without fine location permission the host activity is closed.
        if (!hasGpsPermission()) {
            requireActivity().finish()
        }
        // Both receivers are registered on the application context, so onPause must unregister
        // them from that same context.
        ContextCompat.registerReceiver(
            SmartVendingApplication.appContext,
            gpsReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_EXPORTED
        )
        ContextCompat.registerReceiver(
            SmartVendingApplication.appContext,
            bluetoothReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_EXPORTED
        )
        // The first check runs 500 ms after resume and then every 1000 ms on one background
        // thread.
        schedulerNetworkCheck = Executors.newScheduledThreadPool(1)
        schedulerNetworkCheck.scheduleAtFixedRate({
            if (!NetworkConnectionMonitor.Network.isConnected()) {
                // The check runs on the pool thread, so navigation is posted to the UI thread;
                // isResumed drops a tick that lands after pause, and shutdown stops further ticks
                // so the jump to permissions happens only once.
                activity?.runOnUiThread {
                    if (isResumed) {
                        schedulerNetworkCheck.shutdown()
                        val action =
                            SelectVmFragmentDirections.actionSelectVmDestinationToPermissionsFragment()
                        findNavController().navigate(action)
                    }
                }
            }
        }, 500, 1000, TimeUnit.MILLISECONDS)
    }

    private fun hasGpsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    override fun onPause() {
        // shutdown does not interrupt a check that is already running, which is why the navigation
        // path checks isResumed again.
        SmartVendingApplication.appContext.unregisterReceiver(bluetoothReceiver)
        schedulerNetworkCheck.shutdown()
        SmartVendingApplication.appContext.unregisterReceiver(gpsReceiver)
        super.onPause()
    }

    private fun observeViewModel() {
        super.observeViewModel(viewModel)
        viewModel.run {

            // Event-wrapped values are read through contentIfNotHandledOrReturnNull, and nothing
            // happens when it yields null; the pair's second item is a callback handed to the pane
            // sheet.
            paneProductList.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let { pair ->
                    PaneBottomSheetFragment(
                        requireContext(),
                        pair.first?.productsWithoutTags,
                        null
                    ) { pair.second() }.show(childFragmentManager, this@SelectVmFragment.tag)
                }
            }

            animationRaw.observe(viewLifecycleOwner) { res ->
                binding.loadingAnim.setAnimation(res)
                binding.loadingAnim.playAnimation()
            }

            animationRepeat.observe(viewLifecycleOwner) { repeat ->
                binding.loadingAnim.repeatCount = repeat
            }

            animationSpeed.observe(viewLifecycleOwner) { speed ->
                binding.loadingAnim.speed = speed
            }

            title.observe(viewLifecycleOwner) { title ->
                binding.listTitleTxt.setText(title)
            }

            description.observe(viewLifecycleOwner) { description ->
                binding.listDescriptionTxt.setText(description)
            }

            retryButtonVisible.observe(viewLifecycleOwner) { visible ->
                binding.retryBtn.visibility = if (visible) View.VISIBLE else View.GONE
            }

            // The location permission is requested with REQUEST_GPS as the request code.
            gpsPermissionRequest.observe(viewLifecycleOwner) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_GPS
                )
            }

            // Shows the system activity to let the user activate bluetooth
            bluetoothSettingsRequest.observe(viewLifecycleOwner) {
                // Each emission opens the system prompt to turn Bluetooth on.
                startActivity(
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                )
            }

            // Updating one machine refreshes both its list row and the serial shown in the mode
            // sheet.
            vmInfoChanged.observe(viewLifecycleOwner) { item ->
                vmAdapter.updateItem(item)
                selectVmUseBottomSheet.updateSerial(item)
            }

            vmList.observe(viewLifecycleOwner) { list ->
                vmAdapter.submitList(list)
            }

            // The pair is the wallet id and BLE name. When the id differs from the current wallet
            // brand and isNewWallet reports it as new, onboarding opens with the id and the wallet
            // name from findWalletName. Otherwise, for example when the id equals the current
            // brand even if the wallet is new, PrivacyAndTermsActivity opens with the id as
            // WALLET_BRAND. The BLE name is added only when it is non-empty.
            acceptWalletNavigation.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let { (id, bleName) ->
                    val intent = if (id != UserWalletDAO.getCurrentWalletBrand() && UserWalletDAO.isNewWallet(id)) {
                        Intent(requireActivity(), OnboardingActivity::class.java).apply {
                            putExtra(
                                "WALLET_ID",
                                id
                            )
                            putExtra(
                                "WALLET_BRAND",
                                findWalletName(id)
                            )
                            putExtra("FROM_CALLFRIEND", false)
                            putExtra("NOT_FROM_ONBOARDING", true)
                            if (!bleName.isNullOrEmpty()) {
                                putExtra(BLE_NAME_FOR_PP, bleName)
                            }
                        }
                    } else {
                        Intent(
                            activity,
                            PrivacyAndTermsActivity::class.java
                        ).apply {
                            putExtra("WALLET_BRAND", id)
                            putExtra(
                                "SWITCH_WALLET_TYPE",
                                SwitchWalletType.USER_CHANGE_WALLET.toString()
                            )
                            if (!bleName.isNullOrEmpty()) {
                                putExtra(
                                    BLE_NAME_FOR_PP,
                                    bleName
                                )
                            }
                        }
                    }
                    startActivity(intent)
                }
            }

            // Navigates within this graph to the connection screen, passing the machine and the
            // mode that was picked.
            connectVmtNavigation.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let { model ->
                    val action = SelectVmFragmentDirections.actionVmConnection(model.vm, model.mode)
                    findNavController().navigate(action)
                }
            }

            // Fridge machines are not opened here: the activity finishes with result code 12 and a
            // "fridge" bundle for its caller to act on.
            connectFridgeNavigation.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let { model ->
                    val intent = Intent().apply {
                        putExtra(
                            "fridge",
                            FridgeActivity.getBundle(model.vm, model.mode)
                        )
                    }
                    requireActivity().setResult(12, intent)
                    requireActivity().finish()
                }
            }

            // Micro markets leave the same way, with result code 8 and a "micromarket" bundle
            // built from the machine and points.
            microMarketNavigation.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let { (vm, points) ->
                    val intent = Intent().apply {
                        putExtra(
                            "micromarket",
                            MicroMarketActivity.getBundle(vm, points)
                        )
                    }
                    requireActivity().setResult(8, intent)
                    requireActivity().finish()
                }
            }

            wrongAppNavigation.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let {
                    val subtitle = this@SelectVmFragment.getString(R.string.wrong_app_error)
                    // The error dialog offers a button that opens the store developer page, plus a
                    // close button.
                    AlertDialogManager.showFullScreenErrorDialog(
                        requireActivity(),
                        R.string.generic_something_went_wrong_error,
                        subtitle,
                        R.string.go_to_store,
                        { startActivity(SupportManager.retrieveStoreDeveloperPageIntent(requireContext())) },
                        R.string.generic_close
                    )
                }
            }

            // Visibility, machine, credit card mode and mode list reach the same sheet instance
            // through separate observers.
            modeBottomSheetVisible.observe(viewLifecycleOwner) { mustShow ->
                if (mustShow) selectVmUseBottomSheet.show() else selectVmUseBottomSheet.dismiss()
            }

            modeBottomSheetVmData.observe(viewLifecycleOwner) { selectedVm ->
                selectVmUseBottomSheet.setVm(selectedVm)
            }

            modeBottomSheetCcData.observe(viewLifecycleOwner) { selectedCreditCard ->
                selectVmUseBottomSheet.setCreditCardMode(selectedCreditCard)
            }

            modeBottomSheetListData.observe(viewLifecycleOwner) { vmModes ->
                selectVmUseBottomSheet.setVmModes(vmModes)
            }

            userBanned.observe(viewLifecycleOwner) { result ->
                result?.contentIfNotHandledOrReturnNull?.let {
                    onUserBanned()
                }
            }

            openChromeTab.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let { url ->

                    this@SelectVmFragment.openChromeTab(url)
                    // openChromeTab sets chromeTabResultHelper before it returns, so this when
                    // reads the outcome of the launch just tried: OK asks the view model for the
                    // card-added pop-up, and KO shows an error whose button closes the activity.
                    when (chromeTabResultHelper) {
                        is ChromeTabResultHelper.OK -> viewModel.showCardAddedPopUp()
                        is ChromeTabResultHelper.KO -> {
                            AlertDialogManager.showFullScreenErrorDialog(
                                requireActivity(),
                                R.string.generic_something_went_wrong_error,
                                getText(R.string.no_browser_found),
                                R.string.generic_close,
                                { requireActivity().finish() })
                        }
                        else -> {}
                    }
                }
            }

            receiptNavigation.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandledOrReturnNull?.let { model ->
                    val action =
                        VmConnectionFragmentDirections.actionTransactionCompleted(model)
                    // Opens the completed-transaction screen with the model from the event.
                    findNavController().navigate(action)
                }
            }
        }
    }

    private fun openChromeTab(url: String) {
        // Opens the URL in a custom tab with a colorPrimary toolbar and FLAG_ACTIVITY_CLEAR_TOP.
        // An ActivityNotFoundException, raised when no app can open the link, becomes KO; any
        // other exception propagates.
        chromeTabResultHelper = try {
            val builder = CustomTabsIntent.Builder().setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                    .build()
            )
            val customTabsIntent = builder.build()
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            customTabsIntent.launchUrl(requireContext(), Uri.parse(url))
            ChromeTabResultHelper.OK
        } catch (e: ActivityNotFoundException) {
            ChromeTabResultHelper.KO
        }
    }

    private fun onUserBanned() {
        // Result code 4 tells the caller that the user is banned.
        requireActivity().setResult(4)
        requireActivity().finish()
    }

    private fun initialize() {
        // Runs in the fragment's lifecycleScope, not the view's; the retry button calls this
        // again.
        lifecycleScope.launch { viewModel.initialize() }
    }

    private fun setupListeners() {
        binding.toolbar.setNavigationOnClickListener { requireActivity().finish() }
        binding.retryBtn.setOnClickListener {
            initialize()
        }
        binding.vmRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.vmRecycler.adapter = vmAdapter
    }

    internal fun onVmScanItemClicked(vm: VendingMachine) {
        // The cleaned BLE name is saved under BLE_NAME_FOR_PP before the view model handles the
        // click, so the stored value is ready for later screens.
        val cleanedBleName = MultiWalletManager.cleanOnlineChar(vm.bleName)
        SharedPreferenceManager.with(requireContext())
            .save(BLE_NAME_FOR_PP, cleanedBleName)
        lifecycleScope.launch {
            viewModel.onVmClicked(vm, requireActivity())
        }
    }

    /**
     * Called by the mode bottom sheet when a mode is chosen.
     */
    internal fun onModeItemClick(mode: VmMode) {
        lifecycleScope.launch {
            viewModel.onModeClicked(mode, requireActivity())
        }
    }

    internal fun onAddCardClick(mode: CreditCardMode) {
        lifecycleScope.launch {
            viewModel.addCardClicked(requireActivity(), mode)
        }
    }

    internal fun onNotNowClick() {
        viewModel.notNowClicked()
    }

    /**
     * Public so the host activity can pass NFC intents in; requireActivity throws if the fragment
     * is not attached.
     */
    fun manageNfcIntent(intent: Intent) {
        lifecycleScope.launch {
            viewModel.handleNfcIntent(intent, requireActivity())
        }
    }
    //#endregion

    //#region Support Methods
    private fun findWalletName(walletBrand: String): String? {
        // use closes the Realm instance on return. The logged user id must be non-null, or !!
        // throws.
        Realm.getDefaultInstance().use { realm ->
            val walletList = RealmManager.getWalletListByUser(realm, UserDAO.getLoggedUserId()!!)

            var walletName: String? = null
            // The loop does not stop at the first match, so with duplicate brands the last
            // wallet's name wins; the result is null if nothing matches.
            for (wallet in walletList) {
                if (wallet.walletBrand == walletBrand) {
                    walletName = wallet.walletName
                }
            }
            return walletName
        }
    }
    //#endregion

    //#region Companion object
    companion object {
        /**
         * Request code passed when asking for location permission.
         */
        const val REQUEST_GPS = 87
        /**
         * Used both as the shared preference key and as the intent extra name for the BLE name.
         */
        const val BLE_NAME_FOR_PP = "BLE_NAME_FOR_PP"
    }
    //#endregion
}
