/*
 * Drives the QR scanner screen. Codes from the camera reach the view model through barcodeChannel.
 * The view model answers through LiveData fields that this fragment turns into view changes,
 * permission and settings requests, alerts and navigation. A handled code ends one of three ways:
 * another screen opens and the scan is reset; a connection screen opens and forwards its result to
 * this activity's caller; or a result is set on the host activity, which then finishes. Privacy
 * acceptance runs through privacyRequest, and request code 4 in onActivityResult either ends or
 * resets the scan.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import android.animation.Animator
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.mlkit.vision.barcode.Barcode
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentScanQrCodeBinding
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.activity.CreditRechargeActivity
import com.renrafen.vending.ui.activity.PrivacyAndTermsActivity
import com.renrafen.vending.ui.connection.ConnectionActivity
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.VmUtil
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm
import kotlinx.coroutines.launch

/**
 * The QR code scanner: the camera's codes go to the view model, which routes them; this screen
 * shows its state and follows its navigation (connection screens, privacy, results to the caller).
 */
@AndroidEntryPoint
class ScanQrCodeFragment : Hilt_ScanQrCodeFragment() {

    /**
     * LazyThreadSafetyMode.NONE means no locking, so this should first be read on the main thread.
     * The same owner feeds the store, factory and creation-extras providers of viewModel.
     */
    private val viewModelOwner = lazy(LazyThreadSafetyMode.NONE, ViewModelStoreOwnerProvider(FragmentProvider(this)))
    val viewModel: ScanQrCodeViewModel by ViewModelLazy(
        ScanQrCodeViewModel::class,
        ViewModelStoreProvider(viewModelOwner),
        ViewModelFactoryProvider(this, viewModelOwner),
        ViewModelCreationExtrasProvider(null, viewModelOwner)
    )

    private var _binding: FragmentScanQrCodeBinding? = null
    /**
     * Throws if read between onDestroyView and the next onCreateView, because the backing field is
     * null then.
     */
    val binding get() = _binding!!

    /** The amount the last verified payment code asks for. */
    var toPay: Double? = null

    /** The code being handled. */
    lateinit var barcodeScanned: Barcode

    /** A code waiting for its brand's privacy to be accepted, and that brand. */
    private var pendingPrivacy: Pair<Barcode, String>? = null

    /**
     * A grant runs initialize again. A refusal passes requestedPermission to
     * sendPermissionRationale in a coroutine. The checkPermission observer sets that field just
     * before launch, so it names the permission this answer is for.
     */
    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.initialize() else lifecycleScope.launch { sendPermissionRationale(requestedPermission) }
    }
    private var requestedPermission = ""

    /** The app's settings were opened for the requested permission, which is checked again when the scanner comes back. */
    private var inAppSettings = false

    /**
     * The waiting pair is taken and cleared whatever the result code, so a later
     * acceptPrivacyNavigation value can start a new request. With no pair waiting, the result is
     * ignored.
     */
    private val privacyRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val (barcode, brand) = pendingPrivacy ?: return@registerForActivityResult
        pendingPrivacy = null
        // Acceptance comes from the brand's stored privacy record, not from the result code. A
        // missing record counts as not accepted, and use closes the Realm instance after the read.
        val accepted = Realm.getDefaultInstance().use { PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(brand, it)?.legalContentAccepted == true }
        // The waiting code is verified again with the prefix FormatUtil takes from its raw value.
        // If not accepted, the scan is reset.
        if (accepted) lifecycleScope.launch { viewModel.callVerifyQrCodeAfterPrivacy(barcode, FormatUtil.getPrefixFromBarcode(barcode.rawValue)!!) }
        else viewModel.resetViewScan()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentScanQrCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view's lifecycle, so it goes away with the view. While it is enabled, every
        // back press goes to the view model instead of the default back handling.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = viewModel.backPressed()
        })
        binding.closeImg.setOnClickListener { viewModel.closeClicked() }
        binding.manualInsertBtn.setOnClickListener { findNavController().navigate(ScanQrCodeFragmentDirections.goToManuallyInsertData()) }
        observeViewModel()
        viewModel.initialize()
    }

    override fun onResume() {
        super.onResume()
        // Runs only after appSettingsNavigation has opened the app settings. If the permission is
        // now granted, the flag is cleared and setup runs again; if not, the flag stays set for
        // the next resume.
        if (inAppSettings && ContextCompat.checkSelfPermission(requireContext(), requestedPermission) == PackageManager.PERMISSION_GRANTED) {
            inAppSettings = false
            viewModel.initialize()
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    /** A code the camera read: handed to the view model unless it is busy with another. */
    internal fun onBarcodeScanned(barcode: Barcode) {
        // trySend never suspends, so a code the channel cannot take now is dropped. barcodeScanned
        // keeps the last accepted code: if two quick reads are made and only the first is
        // accepted, it stays the first.
        if (viewModel.barcodeChannel.trySend(barcode).isSuccess) barcodeScanned = barcode
    }

    private fun playCodeVerified(listener: Animator.AnimatorListener) {
        // Old listeners are removed first, so only the newest outcome's listener hears this run of
        // the animation.
        binding.codeVerified.removeAllAnimatorListeners()
        binding.codeVerified.addAnimatorListener(listener)
        binding.codeVerified.isVisible = true
        binding.codeVerified.playAnimation()
    }

    /** A machine to connect to: the connection screen takes it, and its result goes to this screen's caller. */
    private fun connect(vm: VendingMachine) {
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to the connection
        // screen, so that screen's result reaches this activity's caller. The host then finishes
        // right away.
        startActivity(ConnectionActivity.getConnectionNavigationIntent(requireActivity(), vm, null, null, false).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
        requireActivity().finish()
    }

    private fun observeViewModel() {
        super.observeViewModel(viewModel)
        // Inside run, the LiveData fields and unqualified calls such as resetViewScan belong to
        // the view model.
        viewModel.run {
            cameraProviderLiveData.observe(viewLifecycleOwner) { it.bindToLifecycle(viewLifecycleOwner, ScanQrCodeBarcodeHandler(this@ScanQrCodeFragment)) }
            // Each value is cast to Boolean; a value of any other type throws.
            closeVisible.observe(viewLifecycleOwner, FunctionObserver { binding.closeImg.isVisible = it as Boolean })
            overlayBoxVisible.observe(viewLifecycleOwner, FunctionObserver { binding.overlay.isVisible = it as Boolean })
            loadingVisible.observe(viewLifecycleOwner, FunctionObserver { binding.loading.isVisible = it as Boolean })
            amountToPay.observe(viewLifecycleOwner) { toPay = it }
            // Stored before launch, so both the permission callback and onResume check the
            // permission that was actually requested.
            checkPermission.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { requestedPermission = it; permissionRequest.launch(it) }
            }
            appSettingsNavigation.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let {
                    // Set before leaving, so onResume checks the permission again when the user
                    // comes back.
                    inAppSettings = true
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
                }
            }
            bluetoothSettingsRequest.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)) }
            }
            locationSettingsRequest.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            }
            closeNavigation.observe(viewLifecycleOwner) { event -> event.getContentIfNotHandledOrReturnNull()?.let { requireActivity().finish() } }
            reportsNavigation.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { requireActivity().setResult(RESULT_OPEN_REPORTS); requireActivity().finish() }
            }
            // A brand that differs from the current one and that isNewWallet reports as new opens
            // onboarding for it, using the name from its stored wallet record. Any other brand,
            // the current one included, opens its privacy and terms. In both cases the scan is
            // reset at once, not when that screen returns.
            acceptWalletNavigation.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { brand ->
                    val intent = if (brand != UserWalletDAO.getCurrentWalletBrand() && UserWalletDAO.isNewWallet(brand)) {
                        Intent(requireActivity(), OnboardingActivity::class.java)
                            .putExtra("WALLET_ID", brand).putExtra("WALLET_BRAND", Realm.getDefaultInstance().use { UserWalletDAO.getWalletByBrand(brand, it).walletName })
                            .putExtra("FROM_CALLFRIEND", false).putExtra("NOT_FROM_ONBOARDING", true)
                    } else {
                        Intent(requireActivity(), PrivacyAndTermsActivity::class.java)
                            .putExtra("WALLET_BRAND", brand).putExtra("SWITCH_WALLET_TYPE", SwitchWalletType.VM_QR_CONNECTION_SCAN.toString())
                    }
                    startActivity(intent)
                    resetViewScan()
                }
            }
            // This is a plain value, not an Event. It starts a privacy request only while none is
            // pending, so a pair that arrives during a pending request is dropped.
            // privacyRequest's callback clears the pending pair.
            acceptPrivacyNavigation.observe(viewLifecycleOwner) { pair ->
                if (pendingPrivacy == null) {
                    pendingPrivacy = pair
                    privacyRequest.launch(
                        Intent(requireActivity(), PrivacyAndTermsActivity::class.java)
                            .putExtra("WALLET_BRAND", pair.second).putExtra("SWITCH_WALLET_TYPE", SwitchWalletType.USER_CHANGE_WALLET.toString())
                    )
                }
            }
            // Fridge unlock, BLE connection and micro-market unlock all end in connect. The
            // micro-market pair's first part is the name and its second the address, and they are
            // passed to parseVendingMachine as address, then name.
            unlockFridgeNavigation.observe(viewLifecycleOwner) { event -> event.getContentIfNotHandledOrReturnNull()?.let { connect(it) } }
            connectBleNavigation.observe(viewLifecycleOwner) { event -> event.getContentIfNotHandledOrReturnNull()?.let { connect(it) } }
            unlockMicroMarketNavigation.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { (name, address) -> connect(VmUtil.parseVendingMachine(address, name)) }
            }
            // These outcomes first play the verified-code animation. The listener passed decides
            // what follows, and cartNavigation's content goes into its own listener.
            navigateToQrCodeConnection.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { playCodeVerified(QrConnectionAnimatorListener(this@ScanQrCodeFragment)) }
            }
            successAnimation.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { playCodeVerified(CodeVerifiedAnimatorListener(this@ScanQrCodeFragment, viewModel)) }
            }
            goToAltFridge.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { playCodeVerified(CodeVerifiedAnimatorListener(this@ScanQrCodeFragment, viewModel)) }
            }
            cartNavigation.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { playCodeVerified(ServiceDataAnimatorListener(it, this@ScanQrCodeFragment)) }
            }
            callPaymentConfirmationActivity.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { playCodeVerified(PaymentAnimatorListener(this@ScanQrCodeFragment)) }
            }
            // A plain value: "HOME" finishes the host activity, and any other section plays the
            // animation with a listener carrying that section.
            goToSection.observe(viewLifecycleOwner) { section ->
                if (section == "HOME") requireActivity().finish()
                else playCodeVerified(AdditionalServiceAnimatorListener(section, this@ScanQrCodeFragment))
            }
            // The scan is reset as soon as the recharge screen starts, not when it returns.
            callRechargeActivity.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let {
                    startActivity(Intent(requireContext(), CreditRechargeActivity::class.java))
                    resetViewScan()
                }
            }
            pagoPaQrCodeScanned.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let { findNavController().navigate(ScanQrCodeFragmentDirections.goToPagoPaSummary()) }
            }
            pagoPaFormatError.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let {
                    // The scan is reset only by the action given to the alert, not when the alert
                    // is shown.
                    AlertDialogManager.showNewAlertDialog(requireActivity(), Alert.Simple(R.string.qr_code_not_recognized, R.string.error_on_scan_qr, R.string.ok, { resetViewScan() }))
                }
            }
            showSuccessAlert.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandledOrReturnNull()?.let {
                    AlertDialogManager.showNewAlertDialog(requireActivity(), Alert.SimpleWithMessage(R.string.scan_success_title, it, R.string.generic_close, { requireActivity().finish() }))
                }
            }
            noConnectionForScan.observe(viewLifecycleOwner) { showNoConnectionAlert(it.second) }
        }
    }

    @Deprecated("Answer of the payment confirmation started by PaymentAnimatorListener")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 4 is handled here; any other code just reaches super.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // A confirmed payment sets 14 on the host activity, so its caller receives it, and
                // then finishes the host.
                requireActivity().setResult(14)
                requireActivity().finish()
            } else {
                // Any other result code, cancel included, hides the verified-code animation and
                // asks the view model to reset the scan.
                binding.codeVerified.isVisible = false
                viewModel.resetViewScan()
            }
        }
    }

    companion object {
        /** Result for the scanner's caller: open the reports (the scanned machine can't be used). */
        const val RESULT_OPEN_REPORTS = 15
    }
}
