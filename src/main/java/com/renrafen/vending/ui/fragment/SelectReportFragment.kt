/*
 * Fragment that lists the kinds of report a user can open and routes a tap on each card to the
 * matching flow. On every resume it asks the view model for the available services. The view
 * model's fillPage event hands back a ServicesListResponse, and fillData turns it into cards,
 * reading the current wallet from Realm for the fault and fridge cards. Card taps go to
 * onReportItemClick. Depending on the card type, it starts an activity, posts a BusManager event,
 * or first checks network, location, Bluetooth and permission state. The binding is only valid
 * between onCreateView and onDestroyView, and the fridge card also depends on the SHOW_FRIDGE_KEY
 * argument.
 */
package com.renrafen.vending.ui.fragment

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentSelectReportBinding
import com.renrafen.vending.manager.analytics.AnalyticsManager
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.OnShowCreditProblemActivity
import com.renrafen.vending.manager.eventbus.event.OnShowSelectVMForReportActivity
import com.renrafen.vending.manager.eventbus.event.OpenReportFaultActivityEvent
import com.renrafen.vending.manager.multiwallet.MultiWalletManager
import com.renrafen.vending.model.SelectReportItem
import com.renrafen.vending.model.dto.ServicesListResponse
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.activity.ReportDiagnosticSelectVMActivity
import com.renrafen.vending.ui.activity.ReportEcommerceActivity
import com.renrafen.vending.ui.adapter.SelectReportAdapter
import com.renrafen.vending.ui.automatic_reports.gift_card.ReportGiftCardActivity
import com.renrafen.vending.ui.automatic_reports.ocs.ReportOcsActivity
import com.renrafen.vending.ui.automatic_reports.pagopa.ReportPagoPaActivity
import com.renrafen.vending.ui.permissions.PermissionsActivity
import com.renrafen.vending.ui.reports.ReportsActivity
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.os.SettingsHelper
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SelectReportFragment : Hilt_SelectReportFragment() {


    /**
     * Scoped to this fragment, so it survives view recreation; it exposes the closeNavigation and
     * fillPage events observed below.
     */
    private val viewModel: SelectReportViewModel by viewModels()
    private var _binding: FragmentSelectReportBinding? = null
    /**
     * The non-null assertion throws if the binding is read before onCreateView or after
     * onDestroyView, so only use it while the view exists.
     */
    private val binding get() = _binding!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation rather than on every resume, and names the screen by the
        // runtime class's simple name.
        AnalyticsManager.getInstance(requireContext())
            .trackScreenView(requireActivity(), this.javaClass.simpleName)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentSelectReportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references, since the fragment can outlive its view while on the back
        // stack; afterwards `binding` throws.
        _binding = null
    }

    /**
     * Lazy, so one adapter instance is kept across view recreations; it is created on first use in
     * setupListener, and each card tap goes back through onReportItemClick.
     */
    private val adapter: SelectReportAdapter by lazy {
        SelectReportAdapter(
            ::onReportItemClick
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the adapter to the list before the observers are registered and can deliver the
        // first page.
        setupListener()
        observeViewModel()

    }

    override fun onResume() {
        super.onResume()
        // Services are requested again on every resume, so the cards are rebuilt when the user
        // returns from a report screen; the coroutine is tied to the fragment's lifecycle scope.
        lifecycleScope.launch {
            viewModel.getServices(requireContext())
        }
    }

    /**
     * The list is built in display order. Each `type` constant must match a branch in
     * onReportItemClick, or the card does nothing when tapped. Types CREDIT and CONNECTION are
     * always present; the rest depend on the services and the current wallet.
     */
    private fun fillData(response: ServicesListResponse) {
        // A new list is built on each call, so cards from an earlier response never linger.
        val itemsList = arrayListOf<SelectReportItem>()
        itemsList.add(
            SelectReportItem(
                null,
                titleRes = R.string.credit_problem,
                subTitleRes = R.string.credit_problem_subtitle,
                type = SelectReportItem.Type.CREDIT
            )
        )
        // `use` closes this Realm instance when the block ends. Without a current wallet, or with
        // a null walletMainOfficeCod, the FAULT card is left out.
        Realm.getDefaultInstance().use {
            UserWalletDAO.getCurrentWallet(it)?.run {
                if (walletMainOfficeCod != null) itemsList.add(
                    SelectReportItem(
                        null,
                        titleRes = R.string.fault_report,
                        subTitleRes = R.string.fault_report_subtitle,
                        type = SelectReportItem.Type.FAULT
                    )
                )
            }
        }

        //Check if Product Sold Out is present
        if (response.services?.any { it?.type?.name == "TICKET_SOLD_OUT" } == true) {
            itemsList.add(
                SelectReportItem(
                    null,
                    titleRes = R.string.product_soldout,
                    subTitleRes = R.string.product_soldout_subtitle,
                    type = SelectReportItem.Type.OUT_OF_STOCK
                )
            )
        }

        //Check if Pagopa is present
        if (response.services?.any { it?.type?.name == "TICKET_PAGOPA_PURCHASE" } == true) {
            //If it's present, add PAGO PA card
            itemsList.add(
                SelectReportItem(
                    null,
                    titleRes = R.string.pagopa_ticket_cell_title,
                    subTitleRes =  R.string.pagopa_ticket_cell_descr,
                    type =  SelectReportItem.Type.PAGOPA
                )
            )
        }

        // `services` may be null and may contain null entries. `?.any` yields null for a null
        // list, and `== true` turns that into false, so the card is skipped instead of failing.
        if (response.services?.any { it?.type?.name == "TICKET_GIFT_CARD_PURCHASE" } == true) {
            //If it's present, add Gift Card card
            itemsList.add(
                SelectReportItem(
                    null,
                    titleRes = R.string.gift_card_banner_title,
                    subTitleRes =  R.string.gift_card_report_card_desc,
                    type =  SelectReportItem.Type.GIFT_CARD
                )
            )
        }

        //Check if e-commerce is present
        if (
            response.services?.any { it?.type?.name == "TICKET_ECOMMERCE_PURCHASE" ||
                    it?.type?.name == "TICKET_ECOMMERCE_PO_NUMBER" } == true
        ) {
            //If it's present, add E_COMMERCE card
            itemsList.add(
                SelectReportItem(
                    null,
                    titleRes = R.string.support_ecommerce_cell_title,
                    subTitleRes = R.string.support_ecommerce_cell_descr,
                    type = SelectReportItem.Type.ECOMMERCE
                )
            )
        }

        //Check if OCS is present
        if (
            response.services?.any { it?.type?.name == "TICKET_OCS_PURCHASE" ||
                    it?.type?.name == "TICKET_OCS_PRODUCT_SUPPLY" } == true
        ) {
            //If it's present, add OCS card
            itemsList.add(
                SelectReportItem(
                    null,
                    titleRes = R.string.ocs_ticket_cell_title,
                    subTitleRes = R.string.ocs_ticket_cell_descr,
                    type = SelectReportItem.Type.OCS
                )
            )
        }

        // Added whatever the services contain, after all the service-based cards.
        itemsList.add(
            SelectReportItem(
                null,
                titleRes = R.string.select_fault_type_smart_label,
                subTitleRes = R.string.report_connectivity_check,
                type = SelectReportItem.Type.CONNECTION
            )
        )

        // The fridge card needs the fridge section to be requested, the TICKET_FRIDGE service and
        // fridge credit support on the current wallet. It is always appended after the
        // connectivity card.
        if ((arguments?.getBoolean(SHOW_FRIDGE_KEY, true) ?: true) &&
            response.services?.any { it?.type?.name == "TICKET_FRIDGE" } == true
        ) {
            // Reached only when the flag is true or missing: arguments that are null, or that lack
            // the key, count as true. For example, newInstance(false) hides the card even when
            // TICKET_FRIDGE is present. A separate Realm instance is opened and closed here.
            Realm.getDefaultInstance().use {
                UserWalletDAO.getCurrentWallet(it)?.run {
                    if (walletHasCreditFridgeSupport) {
                        itemsList.add(
                            SelectReportItem(
                                null,
                                titleRes = R.string.report_fridge_reservation_card_title,
                                subTitleRes = R.string.report_fridge_reservation_card_sub_title,
                                type = SelectReportItem.Type.FRIDGE_RESERVATION
                            )
                        )
                    }
                }
            }
        }

        // Hands the complete list to the adapter, replacing whatever it showed before.
        adapter.submitList(itemsList)
    }

    private fun observeViewModel() {
        with(viewModel) {
            // The block runs only when contentIfNotHandledOrReturnNull returns content; a null
            // result makes `?.run` skip the pop.
            closeNavigation.observe(viewLifecycleOwner) {
                it.contentIfNotHandledOrReturnNull?.run {
                    findNavController().popBackStack()
                }
            }

            // Inside `run`, `this` is the ServicesListResponse carried by the event.
            fillPage.observe(viewLifecycleOwner) {
                it.contentIfNotHandledOrReturnNull?.run {
                    fillData(this)
                }
            }
        }
    }

    private fun setupListener() {
        binding.reportRv.adapter = adapter
        binding.toolbarLoyalty.setOnClickListener {
            // The toolbar acts as a back button and defers to the activity's back handling.
            requireActivity().onBackPressed()
        }
    }

    private fun onReportItemClick(item: SelectReportItem) {
        when (item.type) {
            SelectReportItem.Type.CREDIT -> {
                // The credit flow goes through these checks. An empty brand string shows the
                // no-wallet alert. Exactly one wallet posts the credit-problem event at once.
                // Otherwise, when no fragment tagged CONFIRM_WALLET_SEND_CREDIT_PROBLEM is
                // present, a single activated wallet also posts the event directly. For example,
                // three wallets with one activated skip the dialog, while two activated show the
                // confirmation.
                val currentWalletBrand = MultiWalletManager.getCurrentWalletBrandByUserId(
                    UserDAO.getLoggedUserId()
                )
                // The alert is shown only when no fragment with the no-wallet tag is already in
                // the activity's fragment manager.
                if (currentWalletBrand == "") {
                    //NO WALLET DETECTED -> Show message
                    if (requireActivity().supportFragmentManager.findFragmentByTag(
                            NO_WALLET_SEND_CREDIT_PROBLEM_TAG
                        ) == null
                    )
                        showReportErrorCreditProblemAlerDialog()
                } else if (UserWalletDAO.walletsSize() == 1) {
                    // SINGLE WALLET -> REPORT CREDIT PROBLEM
                    BusManager.getInstance().post(OnShowCreditProblemActivity())
                } else if (requireActivity().supportFragmentManager.findFragmentByTag(
                        CONFIRM_WALLET_SEND_CREDIT_PROBLEM
                    ) == null
                ) {
                    // MULTI WALLET -> SHOW ALERT
                    if (UserWalletDAO.activatedWalletsSize() == 1) {//Only one activable wallet
                        // MULTI WALLET -> HAS ONLY ONE ACTIVATABLE WALLET => REPORT CREDIT PROBLEM
                        BusManager.getInstance().post(OnShowCreditProblemActivity())
                    } else
                        showReportCreditProblemAlerDialog(false)
                }
            }
            SelectReportItem.Type.FAULT -> {
                // The fault screen is opened by whichever subscriber handles this bus event, not
                // by this fragment.
                BusManager.getInstance()
                    .post(OpenReportFaultActivityEvent())
            }

            SelectReportItem.Type.OUT_OF_STOCK -> {
                // Network is checked before any permission or Bluetooth work. When offline, the
                // retry button calls this method again with the same item, so the user can retry
                // until connected or close the dialog.
                if (NetworkConnectionMonitor.Network.isConnected()) {
                    checkMultiplePermissionsAndMoveForward("EXTRA_TO_PRODUCT_SOLD_OUT_ACTIVITY")
                } else {
                    AlertDialogManager.showFullScreenErrorDialog(
                        activity = requireActivity(),
                        titleRes = R.string.generic_something_went_wrong_error,
                        message = getString(R.string.no_connection_alert_desc),
                        primaryButtonRes = R.string.retry, primaryButtonClick = {
                            onReportItemClick(item)
                        },
                        secondaryButtonRes = R.string.generic_close, secondaryButtonClick = null
                    )
                }
            }

            SelectReportItem.Type.GIFT_CARD -> {
                // Started from the activity, so the result with request code 4 goes to the
                // activity's onActivityResult, not to this fragment.
                requireActivity().startActivityForResult(
                    Intent(
                        requireContext(),
                        ReportGiftCardActivity::class.java,
                    ),
                    4
                )
            }

            SelectReportItem.Type.PAGOPA -> {
                requireActivity().startActivityForResult(
                    Intent(
                        requireContext(),
                        ReportPagoPaActivity::class.java,
                    ),
                    4
                )
            }

            SelectReportItem.Type.CONNECTION -> {
                // Unlike OUT_OF_STOCK, this path checks neither network nor location state, only
                // whether Bluetooth is on.
                checkBluetoothStatusThenCheckConnectivity()
            }


            SelectReportItem.Type.ECOMMERCE -> requireActivity().startActivityForResult(
                Intent(requireContext(), ReportEcommerceActivity::class.java),
                4
            )

            SelectReportItem.Type.OCS -> requireActivity().startActivityForResult(
                Intent(requireContext(), ReportOcsActivity::class.java),
                4
            )

            SelectReportItem.Type.FRIDGE_RESERVATION -> {
                requireActivity().startActivityForResult(
                    Intent(
                        requireContext(),
                        ReportsActivity::class.java,
                    ),
                    4
                )
            }
        }
    }


    /**
     * `show` is passed unchanged to MainPageActivity.changeWalletOnCreditReport. The message fills
     * the current wallet's name into the resource string. OK posts the credit-problem event.
     * Cancel does something only when the host activity is MainPageActivity.
     */
    private fun showReportCreditProblemAlerDialog(show: Boolean) {
        AlertDialogManager.showNewAlertDialog(
            activity = requireActivity(),
            alert = Alert.SimpleWithMessage(
                titleRes = R.string.notice_dialog_title,
                message = String.format(
                    resources.getString(
                        R.string.confirm_credit_problem_on_current_wallet_message
                    ),
                    UserWalletDAO.getWalletNameOfCurrentWallet()
                ),
                buttonRes = R.string.ok,
                buttonClick = { BusManager.getInstance().post(OnShowCreditProblemActivity()) },
                secondaryButtonRes = R.string.cancel_cart_change_btn,
                secondaryButtonClick = {
                    val activity = requireActivity()
                    if (activity is MainPageActivity)
                        activity.changeWalletOnCreditReport(show)
                }
            )
        )
    }


    /**
     * Informational only: the single OK button has no action and just closes the dialog.
     */
    private fun showReportErrorCreditProblemAlerDialog() {
        AlertDialogManager.showNewAlertDialog(
            activity = requireActivity(),
            alert = Alert.SimpleWithMessage(
                titleRes = R.string.notice_dialog_title,
                message = getString(R.string.no_wallet_to_send_credit_problem_message),
                buttonRes = R.string.ok,
                buttonClick = null,
                secondaryButtonRes = null,
                secondaryButtonClick = null
            )
        )
    }

    /**
     * BLUETOOTH_SCAN is a runtime permission only from Android 12 (API 31, S), so earlier versions
     * always count as granted.
     */
    private fun hasNearDevicesPermission() =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.BLUETOOTH_SCAN
        ) == PERMISSION_GRANTED

    private fun checkMultiplePermissionsAndMoveForward(extra: String) {
        // The adapter is null on devices without Bluetooth, which then count as Bluetooth
        // disabled.
        val bluetoothAdapter =
            (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        val isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled

        val hasNearDevicesPermission = hasNearDevicesPermission()

        when {
            // Location being off takes priority over the Bluetooth state, and PermissionsActivity
            // is started from the fragment, so its result comes back here.
            SettingsHelper.getLocationMode(activity) == Settings.Secure.LOCATION_MODE_OFF -> {
                startActivityForResult(
                    Intent(
                        requireContext(),
                        PermissionsActivity::class.java,
                    ),
                    4
                )
            }
            // The double negation equals isBluetoothEnabled && hasNearDevicesPermission. For
            // example, Bluetooth on but BLUETOOTH_SCAN denied on Android 12 falls through to
            // PermissionsActivity. Because of this, isBluetoothEnabled is always true when the VM
            // selection is opened.
            !(!isBluetoothEnabled || !hasNearDevicesPermission) -> {
                goToVMSelectionActivity(false, isBluetoothEnabled, extra)
            }
            else -> {
                startActivityForResult(
                    Intent(
                        requireContext(),
                        PermissionsActivity::class.java,
                    ),
                    4
                )
            }
        }
    }

    private fun checkBluetoothStatusThenCheckConnectivity() {
        val bluetoothAdapter =
            (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        val isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled
        // With Bluetooth off, the user is sent to PermissionsActivity instead of the diagnostic
        // screen.
        if (isBluetoothEnabled) {
            val reportVmIntent =
                Intent(requireActivity(), ReportDiagnosticSelectVMActivity::class.java)
            reportVmIntent.putExtra(
                "EXTRA_DEVICE_ADDRESS",
                reportVmIntent.getStringExtra("EXTRA_DEVICE_ADDRESS")
            ).putExtra("EXTRA_IS_BLUETOOTH_ENABLED", true)

            // Request code 0 is used here, while every other launch in this class uses 4.
            startActivityForResult(reportVmIntent, 0)
        } else {
            startActivityForResult(
                Intent(
                    requireContext(),
                    PermissionsActivity::class.java,
                ),
                4
            )
        }
    }

    /**
     * Posts an event rather than starting an activity, so the host's bus subscriber decides how to
     * open VM selection; `extra` names the screen to reach after selection.
     */
    private fun goToVMSelectionActivity(
        fromEnableBluetooth: Boolean,
        isBluetoothEnabled: Boolean,
        extra: String
    ) {
        BusManager.getInstance().post(
            OnShowSelectVMForReportActivity(
                fromEnableBluetooth,
                extra,
                isBluetoothEnabled
            )
        )
    }

    companion object {

        /**
         * Fragment tags checked with findFragmentByTag in the credit flow.
         */
        private const val CONFIRM_WALLET_SEND_CREDIT_PROBLEM =
            "CONFIRM_WALLET_SEND_CREDIT_PROBLEM"

        private const val NO_WALLET_SEND_CREDIT_PROBLEM_TAG =
            "NO_WALLET_SEND_CREDIT_PROBLEM_TAG"

        private const val ECOMMERCE = "ECOMMERCE"
        /**
         * Argument key written by newInstance and read in fillData to allow the fridge card.
         */
        private const val SHOW_FRIDGE_KEY = "SHOW_FRIDGE_KEY"

        @JvmStatic
        fun newInstance(
            showFridgeSection: Boolean
        ): SelectReportFragment {
            // The flag travels in the arguments, so it survives recreation. A fragment created
            // without these arguments behaves as if the flag were true.
            val bundle = bundleOf(SHOW_FRIDGE_KEY to showFridgeSection)

            return SelectReportFragment().apply {
                arguments = bundle
            }
        }
    }
}
