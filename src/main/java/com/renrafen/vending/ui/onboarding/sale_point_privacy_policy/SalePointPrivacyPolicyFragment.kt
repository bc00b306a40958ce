/*
 * Shows a sale point's privacy-policy consent screen during wallet setup, lists the chosen
 * wallet's services, and enables wallet creation only while the privacy switch is checked.
 * Navigation args such as walletId, wsBarcode, notFromOnboarding and the callfriend flag decide
 * which wallet is read from Realm, which branch handles the navigation events and where back
 * navigation goes. The view model supplies the title, subtitle, policy link text and two
 * navigation events. For each event the fragment records the ONBOARDING_LEGAL_CONTENT registration
 * status when running inside onboarding, then navigates to profiling acceptance. Http registration
 * follows onResume and onPause, and the binding exists only between onCreateView and
 * onDestroyView.
 */
package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.binaryfork.spanny.Spanny
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.databinding.FragmentSalePointPrivacyPolicyBinding
import com.renrafen.vending.manager.CrashlyticsManager
import com.renrafen.vending.manager.analytics.AnalyticsManager
import com.renrafen.vending.manager.network.http.HttpManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.dto.WalletServices
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.ui.activity.PrivacyPolicyActivity
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.adapters.WalletServicesAdapter
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.custom.CustomTypefaceSpan
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.exceptions.UserNotFoundException
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.LoggableEvents
import com.renrafen.vending.util.logger.logdatamodel.CreationWalletLogOutData
import com.renrafen.vending.util.logger.logdatamodel.CreationWalletPrivacyData
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SalePointPrivacyPolicyFragment : Hilt_SalePointPrivacyPolicyFragment() {

    companion object {

        const val ONBOARDING_SINGLE_WALLET = "ONBOARDING_SINGLE_WALLET"

        const val FROM_CALLFRIEND = "FROM_CALLFRIEND"
        const val NOT_FROM_ONBOARDING = "NOT_FROM_ONBOARDING"
        const val WALLET_BRAND = "WALLET_BRAND"
        const val WALLET_ID = "WALLET_ID"
        const val BLE_NAME = "BLE_NAME"
        const val FROM_NOTIFICATION_SINGLE_WALLET = "FROM_NOTIFICATION_SINGLE_WALLET"
        const val FROM_NOTIFICATION_MULTI_WALLET = "FROM_NOTIFICATION_MULTI_WALLET"
    }

    private var _binding: FragmentSalePointPrivacyPolicyBinding? = null
    /**
     * Non-null accessor over _binding; it throws if used before onCreateView or after
     * onDestroyView, so callbacks that can fire outside the view lifecycle must not touch it.
     */
    private val binding get() = _binding!!
    /**
     * Built on first access, which happens in setupListeners, so an activity must already be
     * attached by then.
     */
    private val adapter by lazy { WalletServicesAdapter(requireActivity()) }
    private val args: SalePointPrivacyPolicyFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager inserts the returned root into the
        // container itself.
        _binding = FragmentSalePointPrivacyPolicyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment instance can outlive its view, so the binding is dropped to avoid holding
        // destroyed views.
        _binding = null
    }

    /**
     * Scoped to this fragment, so the view model and its LiveData survive configuration changes
     * but not removal of the fragment.
     */
    private val viewModel: SalePointPrivacyPolicyViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsManager.getInstance(context).trackOnBoardingWalletCreation(activity)
        setupUi()
        // The button state is set before the switch listener exists, so the screen starts with the
        // button matching the switch's current value.
        binding.createWallet.isEnabled = handleCreateWalletButton()
        setupListeners()
        observeViewModel()
        initialize()
        fillServicesData()

        EventsLog.logEvent(LoggableEvents.Events.CREATION_WALLET_PRIVACY, CreationWalletPrivacyData())
    }

    override fun onResume() {
        super.onResume()

        //Handle button enabling
        binding.createWallet.isEnabled = handleCreateWalletButton()

        // Paired with unregisterHttp in onPause, so registration is active only while the fragment
        // is resumed.
        viewModel.registerHttp(activity)
    }

    override fun onPause() {
        super.onPause()
        // The session log upload is attempted only when a connection is reported.
        if (NetworkConnectionMonitor.isConnected()) {
            EventsLog.sendSessionLogToServer(SmartVendingApplication.appContext)
        }
        viewModel.unregisterHttp(activity)
    }

    private fun observeViewModel() {
        super.observeViewModel(viewModel)

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan added
        // below.
        binding.prePrivacyTxt.movementMethod = LinkMovementMethod.getInstance()

        val privacyPolicyClick = object : ClickableSpan() {
            // Leaving the paint untouched stops the default link colour and underline from being
            // applied, so the look comes only from the explicit spans on the policy text.
            override fun updateDrawState(ds: TextPaint) { /* skip default link styling */ }

            override fun onClick(widget: View) {
                privacyClick()
            }
        }

        viewModel.title.observe(viewLifecycleOwner) {
            binding.title.text = it
        }

        viewModel.subtitle.observe(viewLifecycleOwner) {
            binding.subtitle.text = it
        }

        // Each emission rebuilds the text as the plain prefix string plus a space, followed by the
        // policy text carrying colour, underline, typeface and click spans, so only the policy
        // words look like a link and react to taps.
        viewModel.privacyPolicy.observe(viewLifecycleOwner) {
            //UNDERLINED STYLE
            val privacySpanny =
                Spanny(getString(R.string.sale_point_onboarding_pre_privacy_policy) + " ").append(
                    it,
                    ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
                    UnderlineSpan(),
                    CustomTypefaceSpan(R.font.gilroy_regular, viewModel.context),
                    privacyPolicyClick
                )

            binding.prePrivacyTxt.text = privacySpanny
        }
        // With a non-empty wsBarcode, this observer starts QR verification and does not navigate
        // itself. With an empty or null barcode, it records the legal-content status and navigates
        // to profiling acceptance.
        viewModel.acceptProfilingNavigation.observe(viewLifecycleOwner) { navigationEvent ->
            args.wsBarcode?.let { wsBarcode ->
                if (wsBarcode.isNotEmpty()) {
                    // The prefix is derived from the barcode and must be non-null, because it is
                    // force-unwrapped when passed to callVerifyQrCodeAfterPrivacy.
                    val prefix = FormatUtil.getPrefixFromBarcode(args.wsBarcode)
                    lifecycleScope.launch {
                        viewModel.callVerifyQrCodeAfterPrivacy(wsBarcode, prefix!!)
                    }
                } else {
                    // A UserNotFoundException from the user lookup skips the status update, but
                    // the catch block still navigates, so a missing user does not block the flow.
                    try {
                        Realm.getDefaultInstance().use { realm ->
                            val user = UserDAO.getUser(realm)

                                // When the screen is opened outside onboarding, neither the
                                // analytics status nor the stored registration status is written.
                                if (!args.notFromOnboarding) {
                                    AnalyticsManager.getInstance(viewModel.context)
                                        .logFirebaseOnBoardingStatus("ONBOARDING_LEGAL_CONTENT")
                                    RealmManager.setUserRegistration(
                                        user!!.userId,
                                        "ONBOARDING_LEGAL_CONTENT"
                                    )
                                }
                        }
                        // Navigation happens after use has closed the Realm, and only when
                        // getContentIfNotHandledOrReturnNull yields a non-null value.
                        if (navigationEvent?.getContentIfNotHandledOrReturnNull() != null) {
                            val action = SalePointPrivacyPolicyFragmentDirections.goToAcceptProfiling(args.walletId)
                            findNavController().navigate(action)
                        }
                    } catch (e: UserNotFoundException) {
                        e.printStackTrace()
                        if (navigationEvent?.getContentIfNotHandledOrReturnNull() != null) {
                            val action = SalePointPrivacyPolicyFragmentDirections.goToAcceptProfiling(args.walletId)
                            findNavController().navigate(action)
                        }
                    }
                }
            } ?: try {
                    Realm.getDefaultInstance().use { realm ->
                        val user = UserDAO.getUser(realm)
                            if (!args.notFromOnboarding) {
                                AnalyticsManager.getInstance(viewModel.context)
                                    .logFirebaseOnBoardingStatus("ONBOARDING_LEGAL_CONTENT")
                                RealmManager.setUserRegistration(user!!.userId, "ONBOARDING_LEGAL_CONTENT")
                            }
                    }
                    if (navigationEvent?.getContentIfNotHandledOrReturnNull() != null) {
                        val action = SalePointPrivacyPolicyFragmentDirections.goToAcceptProfiling(args.walletId)
                        findNavController().navigate(action)
                    } else Unit
            } catch (e: UserNotFoundException) {
                e.printStackTrace()
                if (navigationEvent?.getContentIfNotHandledOrReturnNull() != null) {
                    val action = SalePointPrivacyPolicyFragmentDirections.goToAcceptProfiling(args.walletId)
                    findNavController().navigate(action)
                } else Unit
            }
        }
        // Handles the second navigation event with the same status recording and navigation,
        // without any barcode check.
        viewModel.acceptProfilingNavigationWs.observe(viewLifecycleOwner) { navigationEvent ->
            try {
                Realm.getDefaultInstance().use { realm ->
                    val user = UserDAO.getUser(realm)
                        if (!args.notFromOnboarding) {
                            AnalyticsManager.getInstance(viewModel.context)
                                .logFirebaseOnBoardingStatus("ONBOARDING_LEGAL_CONTENT")
                            RealmManager.setUserRegistration(
                                user!!.userId,
                                "ONBOARDING_LEGAL_CONTENT"
                            )
                        }
                }
                if (navigationEvent?.getContentIfNotHandledOrReturnNull() != null) {
                    val action =
                        SalePointPrivacyPolicyFragmentDirections.goToAcceptProfiling(
                            args.walletId
                        )
                    findNavController().navigate(action)
                }
            } catch (e: UserNotFoundException) {
                e.printStackTrace()
                if (navigationEvent?.getContentIfNotHandledOrReturnNull() != null) {
                    val action =
                        SalePointPrivacyPolicyFragmentDirections.goToAcceptProfiling(
                            args.walletId
                        )
                    findNavController().navigate(action)
                }
            }
        }
    }

    /**
     * Opens the policy screen with HAVE_TO_ACCEPT set to false. The launch goes through
     * handleClick, so it only starts once a connection is available.
     */
    private fun privacyClick() {
        val intent = Intent(activity, PrivacyPolicyActivity::class.java)
        intent.putExtra("HAVE_TO_ACCEPT", false)
        intent.putExtra("WALLET_BRAND", args.walletId)
        handleClick(intent)
    }

    /**
     * The view model is initialised only when a logged-in user exists and has a non-null
     * registrationStatus. Otherwise title, subtitle and policy text are never posted. The Realm is
     * opened and closed inside the coroutine.
     */
    private fun initialize() {
        lifecycleScope.launch {
            Realm.getDefaultInstance().use { realm ->
                RealmManager.getLoggedUser(realm)?.let { user ->
                    if (user.registrationStatus != null) {
                        viewModel.initialize(args.walletBrand, args.walletId, context)
                    }
                }
            }
        }
    }

    private fun setupListeners() {
        binding.walletServicesRv.adapter = adapter

        binding.toolbarPointSale.setNavigationOnClickListener {
            // From the callfriend flow the toolbar returns to the redeem-code screen. Otherwise
            // activity back dispatch runs the callback registered in onAttach.
            if (args.isFromCallfriendDirection) {
                goToCallFriendFragment()
            } else {
                requireActivity().onBackPressed()
            }
        }

        binding.createWallet.setOnClickListener {
            // Creation passes both walletId and bleName. The resulting events arrive through the
            // observers set in observeViewModel.
            viewModel.updateWalletThirdPart(context, activity, args.walletId, args.bleName)
        }

        // Both listener arguments are ignored; the button state is always re-read from the switch.
        binding.privacyPolicySwitch.setOnCheckedChangeListener { _, _ ->
            binding.createWallet.isEnabled = handleCreateWalletButton()
        }

        // This button is hidden in setupUi but still wired. Its primary dialog action logs the
        // event and logs out, and the secondary action only dismisses the dialog.
        binding.skipStepButton.setOnClickListener {
                AlertDialogManager.showNewAlertDialog(
                    requireActivity(),
                    Alert.SimpleWithMessage(
                        titleRes = R.string.exit_alert_dialog_title,
                        message = getString(R.string.exit_alert_dialog_subtitle),
                        buttonRes = R.string.registration_cancel_button,
                        buttonClick = {
                            EventsLog.logEvent(LoggableEvents.Events.CREATION_WALLET_LOG_OUT, CreationWalletLogOutData())
                            HttpManager.getInstance().doRequest().doLogout(false)
                        },
                        secondaryButtonRes = R.string.continue_btn,
                        secondaryButtonClick = { /* no callback */ }
                    )
                )

        }
        // Also hidden by setupUi, so this navigation is reachable only if the view is made visible
        // elsewhere.
        binding.callfirendSingleWalletInsertCode.setOnClickListener {
            val action = SalePointPrivacyPolicyFragmentDirections.goToSingleWalletCallfriend()
            findNavController().navigate(action)
        }
    }

    /**
     * Hides the skip button and both callfriend code views at startup.
     */
    private fun setupUi() {
        binding.skipStepButton.visibility = View.GONE
        binding.callfirendSingleWalletCode.visibility = View.GONE
        binding.callfirendSingleWalletInsertCode.visibility = View.GONE
    }

    /**
     * Shows the toolbar without a navigation icon and replaces its click listener with a no-op.
     * The system back press is still handled by the callback from onAttach.
     */
    private fun handleToolbarIfSingleWallet() {
        binding.toolbarPointSale.visibility = View.VISIBLE
        binding.toolbarPointSale.navigationIcon = null
        binding.toolbarPointSale.setNavigationOnClickListener {
            // dont do anything
        }
    }

    /**
     * The button is enabled exactly when the privacy switch is checked; nothing else is
     * considered.
     */
    private fun handleCreateWalletButton() = binding.privacyPolicySwitch.isChecked

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with the fragment as lifecycle owner, so it is active only while the fragment
        // is at least started and is removed when the fragment is destroyed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (args.isFromCallfriendDirection) {
                    goToCallFriendFragment()
                } else {
                    // With inclusive set to false, newWalletCreationDestination stays on top of
                    // the back stack after popping.
                    findNavController().popBackStack(R.id.newWalletCreationDestination, false)
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Looks up the current wallet, and if that returns null, looks it up once more. If both
     * lookups fail, it reports to Crashlytics and shows a local-database warning. For example, a
     * wallet with three services gives the adapter four items, the last being the appended
     * close-account row.
     */
    private fun fillServicesData() {
        Realm.getDefaultInstance().use { realm ->
            findCurrentWallet(realm)?.let { wallet ->
                val services = viewModel.getWalletServiceList(wallet)
                // Add close account
                services.add(WalletServices("", "", true))
                adapter.submitItems(services)
            } ?: run {
                findCurrentWallet(realm)?.let { currentWallet ->
                    val ws = viewModel.getWalletServiceList(currentWallet)
                    // Add close account
                    ws.add(WalletServices("", "", true))
                    adapter.submitItems(ws)
                } ?: run {
                    // The class name is included so the Crashlytics report identifies the screen
                    // that lost the wallet.
                    val message = "Cannot recover current wallet in ${this::class.java.simpleName}"
                    CrashlyticsManager.reportException(Exception(message))
                    AlertDialogManager.showNewAlertDialog(
                        requireActivity(),
                        Alert.AnimatedWithMessage(
                            R.string.warning,
                            getString(R.string.local_db_issue_title),
                            R.raw.alert_dark,
                            R.string.generic_got_it_button,
                            {
                                // no callback
                            },
                            null,
                            {
                                // no callback
                            },
                            null
                        ),
                        null
                    )
                }
            }
        }
    }

    private fun findCurrentWallet(realm: Realm): WalletRealmEntity? {
        // With a null walletId, the brand is taken from the TMP_CALLFRIEND_WALLET_BRAND
        // preference. Otherwise the walletId itself is passed as the brand to look up.
        return when (args.walletId) {
            null -> {
                // This case is for callfriend
                UserWalletDAO.getWalletByBrand(
                    SharedPreferenceManager.get()
                        .getString("TMP_CALLFRIEND_WALLET_BRAND", ""),
                    realm
                )
            }
            else -> {
                UserWalletDAO.getWalletByBrand(
                    args.walletId,
                    realm
                )
            }
        }
    }

    /**
     * The callfriend code is written into the saved state of the entry directly below this one
     * before popping. Writing after the pop would lose the handle. The pop then returns to the
     * redeem-code destination, keeping it on the stack.
     */
    private fun goToCallFriendFragment() {
        val navController = findNavController()
        navController.previousBackStackEntry?.savedStateHandle?.set(
            "callfriendCode",
            args.callfriendCode
        )
        navController.popBackStack(
            R.id.callfriend_redeem_code_destination,
            false
        )
    }

    /**
     * Without a connection, the dialog's retry action calls this method again, so each failed
     * retry shows a new dialog. The activity starts only once a connection is reported.
     */
    private fun handleClick(intent: Intent) {
        if (!NetworkConnectionMonitor.isConnected()) {
            AlertDialogManager.showFullScreenErrorDialog(
                requireActivity(),
                R.string.notice_dialog_title,
                resources.getString(R.string.error_no_internet_connection),
                R.string.retry,
                {
                    handleClick(intent)
                },
                R.string.generic_close
            )
        } else
            startActivity(intent)
    }
}
