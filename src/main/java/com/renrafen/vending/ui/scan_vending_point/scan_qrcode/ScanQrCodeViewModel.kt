/*
 * Handles one scanned QR code at a time and turns it into a LiveData navigation event, an alert,
 * or a backend check through QrCodeRepository.verifyQrCode. Barcodes arrive through a rendezvous
 * channel and are checked in a fixed order: first connection codes (prefix CN) scanned from the
 * home entry point, then codes whose brand is not among the logged user's stored wallets, which
 * are treated as BLE device names and routed by machine type, and finally service codes, which go
 * to the backend and are dispatched on the result and service type. A processing flag makes
 * barcodeScanned ignore new scans until resetViewScan clears it, while internal retries pass
 * retry=true to get past it. getWallet fetches and stores wallets the device does not know yet and
 * reports back through a callback. Extra state is shared with other screens through the injected
 * ScanQrCodeUtils, PagoPaPaymentModel, TotemPaymentModel and AltFridgeUtil objects.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.Barcode
import com.renrafen.vending.R
import com.renrafen.vending.manager.LocationManager
import com.renrafen.vending.manager.PermissionManager
import com.renrafen.vending.manager.StoreManager
import com.renrafen.vending.manager.bluetooth.BleConnectionRegex
import com.renrafen.vending.manager.multiwallet.MultiWalletManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.alt_fridge.AltFridgeUtils.AltFridgeUtil
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.ui.pagopa_payment.models.NavigationCodes
import com.renrafen.vending.ui.pagopa_payment.models.PagoPaPaymentModel
import com.renrafen.vending.ui.qrcode_payment_confirmation.TotemPaymentModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.VmUtil
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.VerifyQrCodeResponse
import io.realm.Realm
import java.math.BigDecimal
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * All dependencies are injected. The nullable BluetoothAdapter is treated the same as a disabled
 * adapter in the BLE path, so devices without Bluetooth get the enable-Bluetooth alert.
 * cameraProviderFuture is only listened to from initialize.
 */
class ScanQrCodeViewModel @Inject constructor(
    private val bluetoothAdapter: BluetoothAdapter?,
    private val permissionManager: PermissionManager,
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    private val mainExecutor: Executor,
    private val locationManager: LocationManager,
    private val qrCodeRepository: QrCodeRepository,
    private val storeManager: StoreManager,
    private val qrConnectionUtil: ScanQrCodeUtils,
    private val pagoPaData: PagoPaPaymentModel,
    private val totemPaymentModel: TotemPaymentModel,
    private val altFridgeUtil: AltFridgeUtil
) : BaseViewModel() {
    /**
     * Brand of the wallet last saved by getWallet on success, read by the connection-code
     * callback. It starts as an empty string, which that callback treats like null through
     * isNullOrEmpty.
     */
    private var walletSavedBrand: String? = ""

    /**
     * Set when a scan starts handling and cleared only by resetViewScan. While it is true, scans
     * that are not retries are ignored, and backPressed and closeClicked do nothing. The "back"
     * buttons of the repeated-error alerts set it to true again, so scanning stays blocked while
     * the app moves to the home section.
     */
    private var processing: Boolean = false
    /**
     * Cleared at the start of every barcodeScanned call. In the connection-code path it is set
     * before getWallet is called, so the method stops after the Realm block and leaves the
     * navigation to the wallet callback.
     */
    private var shouldReturn = false
    /**
     * Counts backend checks. It is incremented before each verify call in barcodeScanned and reset
     * to 0 on an "ok" result. For unrecognised results its parity picks the alert: an odd value
     * (first failure, count 1) offers a retry, and an even value (second failure in a row, count
     * 2) sends the user back home.
     */
    private var checkServiceErrorNum = 0

    /**
     * Unlimited capacity, so a send never suspends. Each element causes exactly one app-settings
     * navigation event, and the string itself is discarded.
     */
    val permissionRationaleChannel = Channel<String>(Channel.UNLIMITED)
    /**
     * Rendezvous capacity: a send suspends until the collector in init takes the barcode. The
     * collector does not take the next one until barcodeScanned returns, so the producer is held
     * back while a scan is being handled.
     */
    val barcodeChannel = Channel<Barcode>(Channel.RENDEZVOUS)

    // LIVEDATA
    val reportsNavigation = MutableLiveData<Event<Unit>>()
    /**
     * Posted once, from the camera provider future listener in initialize, after all required
     * permissions are granted.
     */
    val cameraProviderLiveData = MutableLiveData<ProcessCameraProvider>()
    /**
     * Together with scanBoxVisible, overlayBoxVisible and loadingVisible, this drives the scan UI.
     * Starting a scan hides the close button and shows the overlay, and resetViewScan reverses
     * both and hides loading.
     */
    val closeVisible = MutableLiveData<Boolean>()
    val scanBoxVisible = MutableLiveData<Boolean>()
    val overlayBoxVisible = MutableLiveData<Boolean>()
    /**
     * Shown around each verify call. getWallet uses the base class's showLoading instead.
     */
    val loadingVisible = MutableLiveData<Boolean>()
    /**
     * Carries the wallet brand whose privacy and legal content has not been accepted yet, posted
     * from the connection-code and BLE paths.
     */
    val acceptWalletNavigation = MutableLiveData<Event<String>>()
    /**
     * Carries the scanned barcode together with the stored brand whose legal content is not
     * accepted, posted from the service-code path. Unlike most fields here, it is not wrapped in
     * Event.
     */
    val acceptPrivacyNavigation = MutableLiveData<Pair<Barcode, String>>()
    /**
     * Posted for machine type 8, with the VendingMachine that VmUtil parses from the MAC address
     * and the raw code.
     */
    val unlockFridgeNavigation = MutableLiveData<Event<VendingMachine>>()
    /**
     * Posted for machine types 0 to 6, with the parsed VendingMachine.
     */
    val connectBleNavigation = MutableLiveData<Event<VendingMachine>>()
    /**
     * Posted for machine type 7 as a pair of the raw code and the MAC address derived from it.
     */
    val unlockMicroMarketNavigation = MutableLiveData<Event<Pair<String, String>>>()
    /**
     * Carries the parsed service data for MICRO_MARKET results; it can be null when the response
     * has no service data.
     */
    val cartNavigation = MutableLiveData<Event<ServiceDataModel>>()
    val closeNavigation = MutableLiveData<Event<Unit>>()
    val bluetoothSettingsRequest = MutableLiveData<Event<Unit>>()
    val locationSettingsRequest = MutableLiveData<Event<Unit>>()
    val checkPermission = MutableLiveData<Event<String>>()
    val appSettingsNavigation = MutableLiveData<Event<Unit>>()
    /**
     * Receives section names as plain strings; the values posted here are "HOME" and
     * "ADDITIONAL_SERVICE".
     */
    val goToSection = MutableLiveData<String>()
    val callRechargeActivity = MutableLiveData<Event<Unit>>()
    val callPaymentConfirmationActivity = MutableLiveData<Event<Unit>>()
    /**
     * Posted on INSUFFICIENT_CREDIT results and before opening the payment confirmation for totem
     * and API payments.
     */
    val amountToPay = MutableLiveData<Double>()
    /**
     * The first lambda does nothing and the second relaunches the same barcode with retry=true,
     * which gets past the processing guard because processing is still true.
     */
    val noConnectionForScan = MutableLiveData<Pair<() -> Unit, () -> Unit>>()
    val navigateToQrCodeConnection = MutableLiveData<Event<Unit>>()
    val errorDialog = MutableLiveData<Event<AlertDialog>>()
    /**
     * Carries pagoPaData.canAccessPagoPa as it stands when the PagoPa data is filled; the value is
     * not computed here.
     */
    val pagoPaQrCodeScanned = MutableLiveData<Event<Boolean>>()
    val pagoPaFormatError = MutableLiveData<Event<Unit>>()
    val successAnimation = MutableLiveData<Event<Unit>>()
    val goToAltFridge = MutableLiveData<Event<Unit>>()
    val showSuccessAlert = MutableLiveData<Event<String>>()

    init {
        // Each channel is collected in its own coroutine, since neither flow ever completes
        viewModelScope.launch {
            // Passes retry=false, so while processing is true, barcodes from the camera are logged
            // and dropped.
            barcodeChannel.receiveAsFlow().collect { barcode -> barcodeScanned(barcode, false) }
        }
        viewModelScope.launch {
            // Every rationale string becomes one app-settings navigation, whatever its text.
            permissionRationaleChannel.receiveAsFlow().collect { appSettingsNavigation.postValue(Event(Unit)) }
        }
    }

    /**
     * The permission checks short-circuit left to right. If the camera permission is missing, only
     * the camera request is posted, and the location and nearby-devices checks wait for a later
     * call. The camera provider is requested only when all three checks pass.
     */
    fun initialize() {
        if (hasCameraPermission() && hasGpsPermission() && hasNearDevicesPermission()) {
            // The listener runs on mainExecutor once the future completes, or straight away if it
            // has already completed.
            cameraProviderFuture.addListener(
                {
                    try {
                        // get() does not block here, because the listener only runs after the
                        // future has completed. Failures are printed, and no provider is posted.
                        cameraProviderLiveData.postValue(cameraProviderFuture.get())
                    } catch (e1: ExecutionException) {
                        e1.printStackTrace()
                    } catch (e2: InterruptedException) {
                        e2.printStackTrace()
                    }
                },
                mainExecutor
            )
        }
    }

    /**
     * Has a side effect: when fine location is not granted, it posts a permission request event
     * before returning false.
     */
    private fun hasGpsPermission(): Boolean {
        var hasGpsPermission = true
        if (!permissionManager.checkPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)) {
            checkPermission.postValue(Event(Manifest.permission.ACCESS_FINE_LOCATION))
            hasGpsPermission = false
        }
        return hasGpsPermission
    }

    private fun hasNearDevicesPermission(): Boolean {
        var hasNearDevicesPermission = true
        // The condition is true only on API 31 (S) and above; below that, BLUETOOTH_SCAN is never
        // requested and the check passes.
        if (!permissionManager.checkPermissionState(Manifest.permission.BLUETOOTH_SCAN) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkPermission.postValue(Event(Manifest.permission.BLUETOOTH_SCAN))
            hasNearDevicesPermission = false
        }
        return hasNearDevicesPermission
    }

    /**
     * Like the other checks, it posts a request event for CAMERA when the permission is missing.
     */
    private fun hasCameraPermission(): Boolean {
        var hasCameraPermission = true
        if (!permissionManager.checkPermissionState(Manifest.permission.CAMERA)) {
            checkPermission.postValue(Event(Manifest.permission.CAMERA))
            hasCameraPermission = false
        }
        return hasCameraPermission
    }

    private fun closeNavigation() {
        closeNavigation.postValue(Event(Unit))
    }

    /**
     * Clears the four connection fields of the shared ScanQrCodeUtils, so a later connection does
     * not reuse a previous response, address, name or type.
     */
    fun resetManualConnectionModel() {
        qrConnectionUtil.startConnectionResponse = null
        qrConnectionUtil.bleAddress = null
        qrConnectionUtil.bleName = null
        qrConnectionUtil.connectionType = null
    }

    /**
     * Central dispatcher for a scanned code. retry=true is used by internal relaunches after a
     * wallet download or a reconnection, when processing is still true from the first attempt.
     * Paths that post navigation leave processing true; alerts mostly reset it through their
     * buttons.
     */
    suspend fun barcodeScanned(barcode: Barcode, retry: Boolean) {
        // Must be cleared on each call, since only the connection-code path sets it and a relaunch
        // would otherwise keep a stale value.
        shouldReturn = false
        Log.d(TAG, "BarcodeFound: ${barcode.rawValue}, alreadyProcessing: $processing")
        // Example: a second barcode that arrives while processing is true and retry is false is
        // only logged.
        if (retry || !processing) {
            processing = true
            overlayBoxVisible.postValue(true)
            closeVisible.postValue(false)

            // Connection path: the code prefix must be "CN", the shared util must report the home
            // entry point, and the scan must not come from the PagoPa flow.
            if (checkIfIsQrCodeConnection((barcode.rawValue)!!) && qrConnectionUtil.iscalledFrom == "HOME" && pagoPaData.fromPagoPaActivity != true) {
                // Questa parte gestisce la connessione degli articoli della home per la lettura di un QRcode di connessione di cambio wallet
                val barcodePrefix = FormatUtil.getBrandFromServicesBarcode(barcode.rawValue)
                // The default Realm instance is closed by use when the block ends, including on
                // the early returns inside it.
                Realm.getDefaultInstance().use { realm ->
                    val userId: String = UserDAO.getLoggedUserId()!!
                    val wallets = RealmManager.getWalletListByUser(realm, userId)

                    var saved = false
                    // Sets saved when any stored wallet of the logged user has a local name prefix
                    // equal to the barcode prefix. There is no break, so every wallet is visited.
                    for (walletEntity: WalletRealmEntity in wallets) {
                        if (walletEntity.walletLocalNamePrefix == barcodePrefix) {
                            saved = true
                        }
                    }
                    // Stored under BLE_NAME_FOR_PP before branching, so it is written whether or
                    // not the wallet is already saved.
                    val bleNameForPrivacyPolicy = FormatUtil.getBleAddressFromQr(barcode.rawValue!!)
                    SharedPreferenceManager.get().save("BLE_NAME_FOR_PP", bleNameForPrivacyPolicy)
                    if (!saved) {
                        // Checks the prefix against the current BleConnectionRegex value, falling
                        // back to the last stored multi-wallet regex and then to an empty string.
                        // A prefix that does not match ends the scan with the wrong-app alert.
                        if (!MultiWalletManager.checkDeviceNameWithRegex(
                                null,
                                barcodePrefix,
                                BleConnectionRegex.getValue() ?: SharedPreferenceManager.get().getString("LAST_MULTI_WALLET_REGEX", "")
                            )
                        ) {
                            // The primary button resets the scan and opens the store; the
                            // secondary one closes the screen.
                            alertDialog.postValue(
                                Event(
                                    Alert.Fullscreen(
                                        titleRes = R.string.generic_something_went_wrong_error,
                                        messageRes = R.string.wrong_app_error,
                                        primaryButtonRes = R.string.go_to_store,
                                        primaryButtonClick = {
                                            resetViewScan()
                                            storeManager.openStore()
                                        },
                                        secondaryButtonRes = R.string.generic_close,
                                        secondaryButtonClick = {
                                            closeNavigation.postValue(Event(Unit))
                                        }
                                    )
                                )
                            )
                            return
                        }
                        // Set before the call, so once the Realm block ends the method returns
                        // whatever the callback decides.
                        shouldReturn = true
                        // Fetches the wallet by prefix only. On a success or error response the
                        // callback runs inside getWallet before it returns. Without a connection,
                        // it runs only if the user taps retry on the alert.
                        getWallet(null, null, barcodePrefix) { isSuccessRequest ->
                            if (isSuccessRequest) {
                                // walletSavedBrand has just been set by getWallet on success; an
                                // empty value means no brand came back and ends in the generic
                                // error.
                                if (!walletSavedBrand.isNullOrEmpty()) {
                                    // A fresh wallet whose legal content is not accepted sends the
                                    // user to the acceptance screen instead of connecting.
                                    if (!isPrivacyLegalContentAccepted(walletSavedBrand!!)) {
                                        acceptWalletNavigation.postValue(Event(walletSavedBrand!!))
                                        shouldReturn = true
                                    } else {
                                        // Looks up the brand that belongs to the barcode prefix in
                                        // a separate Realm instance; a null prefix is looked up as
                                        // an empty string.
                                        val brandFromPrefix = Realm.getDefaultInstance().use {
                                            RealmManager.getWalletBrandFromPrefix(barcodePrefix ?: "", it)
                                        }
                                        if (brandFromPrefix != null) {
                                            shouldReturn = true
                                            // Switches the current wallet whenever it differs from
                                            // the prefix brand, including when no current wallet
                                            // exists.
                                            if (UserWalletDAO.getCurrentWalletBrand() != brandFromPrefix) {
                                                MultiWalletManager.saveCurrentWalletWithUserId(
                                                    brandFromPrefix,
                                                    UserDAO.getLoggedUserId(),
                                                    SwitchWalletType.VM_QR_CONNECTION_SCAN
                                                )
                                            }
                                            // The raw code is handed to the connection screen
                                            // through the shared ScanQrCodeUtils before
                                            // navigating.
                                            qrConnectionUtil.scannedQrCode = barcode.rawValue
                                            navigateToQrCodeConnection.postValue(Event(Unit))
                                        } else {
                                            handleGenericError()
                                        }
                                    }
                                } else {
                                    handleGenericError()
                                }
                            } else {
                                // getWallet has already posted its own retry alert on an error
                                // response; this posts the wrong-app alert to the same LiveData
                                // afterwards.
                                alertDialog.postValue(
                                    Event(
                                        Alert.Fullscreen(
                                            titleRes = R.string.generic_something_went_wrong_error,
                                            messageRes = R.string.wrong_app_error,
                                            primaryButtonRes = R.string.go_to_store,
                                            primaryButtonClick = {
                                                resetViewScan()
                                                storeManager.openStore()
                                            },
                                            secondaryButtonRes = R.string.generic_close,
                                            secondaryButtonClick = {
                                                closeNavigation.postValue(
                                                    Event(
                                                        Unit
                                                    )
                                                )
                                            }
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        // Saved-prefix branch: the brand is resolved in the block's own Realm
                        // instance, and a missing brand ends in the generic error.
                        val brandFromPrefix = RealmManager.getWalletBrandFromPrefix(barcodePrefix ?: "", realm)
                        if (brandFromPrefix == null) {
                            handleGenericError()
                            return
                        }
                        // Here the wallet is switched only when a current wallet exists and
                        // differs from the prefix brand.
                        if (UserWalletDAO.getCurrentWalletBrand() != null && UserWalletDAO.getCurrentWalletBrand() != brandFromPrefix) {
                            MultiWalletManager.saveCurrentWalletWithUserId(
                                brandFromPrefix,
                                UserDAO.getLoggedUserId(),
                                SwitchWalletType.VM_QR_CONNECTION_SCAN
                            )
                        }
                        // The switch happens before the privacy check, so a brand without accepted
                        // legal content is already current when the acceptance screen opens.
                        if (!isPrivacyLegalContentAccepted(brandFromPrefix)) {
                            acceptWalletNavigation.postValue(Event(brandFromPrefix))
                            return
                        }
                    }
                }
                // True whenever getWallet was called above; its callback has already navigated or
                // posted an alert.
                if (shouldReturn) {
                    return
                }
                // Reached only for a saved prefix whose brand is resolved and accepted.
                qrConnectionUtil.scannedQrCode = barcode.rawValue
                navigateToQrCodeConnection.postValue(Event(Unit))
                return
            }
            // True when the code's brand is one of the user's stored wallets, contains the
            // PAYAP_FRIDGE_LINK_ID marker, or carries PAGOPA as its first PagoPa parameter.
            var isOurBrandCode = isOurBrandCode((barcode.rawValue)!!)
            if (!isOurBrandCode) {
                // Questo blocco tratta il riconoscimento di brand avendo il prefisso
                val scannedBrand = FormatUtil.getBrandFromServicesBarcode(barcode.rawValue!!)
                // A non-empty brand read from the code means a brand the user does not hold yet,
                // so that wallet is downloaded by brand.
                if (scannedBrand != "") {
                    // Stays false while getWallet runs. On the first attempt the callback runs
                    // before the flag is set, so the scan simply continues with the recomputed
                    // result. Only a callback that runs later, from the retry button of
                    // getWallet's alert, finds the flag true and relaunches the scan with
                    // retry=true.
                    var walletCallReturned = false
                    getWallet(scannedBrand, null) { isSuccessRequest ->
                        if (isSuccessRequest) {
                            // Recomputed after the wallet is stored. If the brand is now present,
                            // the device-name path below is skipped.
                            isOurBrandCode = isOurBrandCode(barcode.rawValue!!)
                            if (walletCallReturned) viewModelScope.launch { barcodeScanned(barcode, true) }
                        }
                    }
                    walletCallReturned = true
                } else {
                    // With no brand in the code, the raw value is tried as a BLE device name
                    // against the same regex fallback chain.
                    if (MultiWalletManager.checkDeviceNameWithRegex(
                            barcode.rawValue,
                            null,
                            BleConnectionRegex.getValue() ?: SharedPreferenceManager.get().getString(
                                "LAST_MULTI_WALLET_REGEX", ""
                            )
                        )
                    ) {
                        // Stores the device name for the privacy policy before downloading the
                        // wallet.
                        SharedPreferenceManager.get()
                            .save("BLE_NAME_FOR_PP", barcode.rawValue!!)
                        // Only failure is handled in the callback. On success the method continues
                        // with isOurBrandCode still false, so the device-name path below runs with
                        // the newly stored wallet.
                        getWallet(null, barcode.rawValue!!) { isSuccessRequest ->
                            if (!isSuccessRequest) {
                                alertDialog.postValue(
                                    Event(
                                        Alert.Fullscreen(
                                            titleRes = R.string.generic_something_went_wrong_error,
                                            messageRes = R.string.wrong_app_error,
                                            primaryButtonRes = R.string.go_to_store,
                                            primaryButtonClick = {
                                                resetViewScan()
                                                storeManager.openStore()
                                            },
                                            secondaryButtonRes = R.string.generic_close,
                                            secondaryButtonClick = {
                                                closeNavigation.postValue(
                                                    Event(
                                                        Unit
                                                    )
                                                )
                                            }

                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
            // Device-name path: entered when the code has no raw value or its brand is not
            // recognised, including after the wallet downloads above.
            if (barcode.rawValue == null || !isOurBrandCode) {
                // BLE vending machine code
                if (!isQrCodeFormattedCorrectly(barcode.rawValue)) {
                    showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.qr_code_invalid) { resetViewScan() }
                    return
                }
                // Device codes are refused in the PagoPa flow with the not-recognised alert.
                if (pagoPaData.fromPagoPaActivity == true) {
                    alertDialog.postValue(
                        Event(
                            Alert.Animated(
                                R.string.qr_code_not_recognized,
                                R.string.error_on_scan_qr,
                                R.raw.alert_dark,
                                R.string.generic_close,
                                { resetViewScan() }
                            )
                        )
                    )
                    return
                }
                val rawValue = barcode.rawValue!!
                // The brand comes from the multi-wallet device-name lookup, and the prefix from
                // FormatUtil. Both are read before Realm is opened.
                val walletBrand = MultiWalletManager.getWalletBrandByDeviceName(rawValue)
                val walletPrefix = FormatUtil.getWalletPrefix(rawValue)
                Realm.getDefaultInstance().use { realm ->
                    val userId: String = UserDAO.getLoggedUserId()!!
                    val wallets = RealmManager.getWalletListByUser(realm, userId)

                    // Same scan over all stored wallets as in the connection path, comparing local
                    // name prefixes with the device prefix.
                    var saved = false
                    for (walletEntity: WalletRealmEntity in wallets) {
                        if (walletEntity.walletLocalNamePrefix == walletPrefix) {
                            saved = true
                        }
                    }
                    // An unknown prefix always ends this call. On a regex match the wallet is
                    // downloaded and, on success, the scan is relaunched with retry=true;
                    // otherwise the wrong-app alert is shown.
                    if (!saved) {
                        if (MultiWalletManager.checkDeviceNameWithRegex(
                                barcode.rawValue,
                                null,
                                BleConnectionRegex.getValue() ?: SharedPreferenceManager.get().getString(
                                    "LAST_MULTI_WALLET_REGEX", ""
                                )
                            )
                        ) {
                            SharedPreferenceManager.get()
                                .save("BLE_NAME_FOR_PP", barcode.rawValue!!)
                            getWallet(null, barcode.rawValue!!) { isSuccessRequest ->
                                if (isSuccessRequest) {
                                    // Runs in a new coroutine. The current call returns right
                                    // after, and the relaunch finds the prefix saved and moves on
                                    // to the checks below.
                                    viewModelScope.launch { barcodeScanned(barcode, true) }
                                } else {
                                    alertDialog.postValue(
                                        Event(
                                            Alert.Fullscreen(
                                                titleRes = R.string.generic_something_went_wrong_error,
                                                messageRes = R.string.wrong_app_error,
                                                primaryButtonRes = R.string.go_to_store,
                                                primaryButtonClick = {
                                                    resetViewScan()
                                                    storeManager.openStore()
                                                },
                                                secondaryButtonRes = R.string.generic_close,
                                                secondaryButtonClick = {
                                                    closeNavigation.postValue(Event(Unit))
                                                }
                                            )
                                        )
                                    )
                                }
                            }
                        } else {
                            alertDialog.postValue(
                                Event(
                                    Alert.Fullscreen(
                                        titleRes = R.string.generic_something_went_wrong_error,
                                        messageRes = R.string.wrong_app_error,
                                        primaryButtonRes = R.string.go_to_store,
                                        primaryButtonClick = {
                                            resetViewScan()
                                            storeManager.openStore()
                                        },
                                        secondaryButtonRes = R.string.generic_close,
                                        secondaryButtonClick = {
                                            closeNavigation.postValue(Event(Unit))
                                        }
                                    )
                                )
                            )
                        }
                        return
                    }
                }
                // The code must be a device name known to the multi-wallet data, have a machine
                // type from 0 to 8, and belong to an online machine; otherwise an alert leads to
                // the reports screen.
                if (!isBleConnectionCodeValid(rawValue)) {
                    showAlertToOpenReport()
                    return
                }
                // The brand found for the device name must have accepted legal content before any
                // connection.
                if (!isPrivacyLegalContentAccepted(walletBrand!!)) {
                    acceptWalletNavigation.postValue(Event(walletBrand))
                    return
                }
                // Bluetooth must be present and enabled; otherwise control falls through to the
                // enable-Bluetooth alert below.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                    // When location permission is missing, hasGpsPermission posts a request, and
                    // the scan is reset so the code can be scanned again.
                    if (!hasGpsPermission()) {
                        resetViewScan()
                        return
                    }
                    // Location services must also be switched on. The enable button posts a
                    // settings request and resets the scan.
                    if (!locationManager.checkLocationSettingsEnabled()) {
                        alertDialog.postValue(
                            Event(
                                Alert.Animated(
                                    R.string.notice_dialog_title,
                                    R.string.gps_enable_request,
                                    R.raw.alert_dark,
                                    R.string.generic_enable,
                                    {
                                        locationSettingsRequest.postValue(Event(Unit))
                                        resetViewScan()
                                    },
                                    R.string.generic_close,
                                    { resetViewScan() }
                                )
                            )
                        )
                        return
                    }
                    // The MAC address is derived from the raw device name and used for every
                    // machine type below.
                    val bleAddress = FormatUtil.ble2MACAddress(rawValue)
                    // Example: type 8 opens the fridge unlock, type 7 the micro-market unlock, and
                    // type 5 the BLE connection. processing stays true, so scans are ignored while
                    // the next screen opens.
                    when (FormatUtil.getTypeVM(rawValue)) {
                        8 -> unlockFridgeNavigation.postValue(Event(VmUtil.parseVendingMachine(bleAddress!!, rawValue)))
                        7 -> unlockMicroMarketNavigation.postValue(Event(Pair(rawValue, bleAddress)))
                        0, 1, 2, 3, 4, 5, 6 -> connectBleNavigation.postValue(Event(VmUtil.parseVendingMachine(bleAddress!!, rawValue)))
                    }
                    return
                }
                // Shown when the adapter is null or disabled. Enabling posts a Bluetooth settings
                // request and resets the scan.
                alertDialog.postValue(
                    Event(
                        Alert.Animated(
                            R.string.notice_dialog_title,
                            R.string.bluetooth_enable_request,
                            R.raw.alert_dark,
                            R.string.generic_enable,
                            {
                                bluetoothSettingsRequest.postValue(Event(Unit))
                                resetViewScan()
                            },
                            R.string.generic_close,
                            { resetViewScan() }
                        )
                    )
                )
                return
            }
            // Service-code path: a network connection is required, and the posted retry lambda
            // rescans with retry=true once the screen calls it.
            if (!NetworkConnectionMonitor.Network.isConnected()) {
                noConnectionForScan.postValue(Pair({}) { viewModelScope.launch { barcodeScanned(barcode, true) } })
                return
            }

            // Transaction recovery must succeed before any verify call. On failure, a generic
            // error is shown and its button closes the screen.
            val recoveryTransactions = qrCodeRepository.recoveryTransactions()
            if (!recoveryTransactions) {
                showGenericErrorFullScreen { closeNavigation.postValue(Event(Unit)) }
                return
            }
            // Prefix and brand are both read from the raw code. The prefix selects the verify
            // action and the brand selects the wallet.
            val prefix = FormatUtil.getPrefixFromBarcode(barcode.rawValue)
            val brand = FormatUtil.getBrandFromServicesBarcode(barcode.rawValue)
            // Brands other than PAGOPA and PAYAP_FRIDGE must be among the user's stored wallets.
            if (brand != PAGOPA && brand != PAYAP_FRIDGE) {
                var isOurBrand = false
                // Scans every stored wallet of the logged user for an exact brand match.
                Realm.getDefaultInstance().use { realm ->
                    val userId: String = UserDAO.getLoggedUserId()!!
                    val wallets = RealmManager.getWalletListByUser(realm, userId)
                    for (walletEntity: WalletRealmEntity in wallets) {
                        if (walletEntity.walletBrand == (brand)) {
                            isOurBrand = true
                        }
                    }
                }
                if (isOurBrand) {
                    // When legal content is accepted, the brand becomes the current wallet even if
                    // it already is; otherwise the acceptance screen receives the barcode and
                    // brand.
                    if (isPrivacyLegalContentAccepted(brand!!)) {
                        MultiWalletManager.saveCurrentWalletWithUserId(
                            brand, UserDAO.getUserId(), false, SwitchWalletType.USER_CHANGE_WALLET, null, false
                        )
                    } else {
                        acceptPrivacyNavigation.postValue(Pair(barcode, brand))
                        return
                    }
                } else {
                    // An unknown brand gets the same wrong-app alert as in the other paths.
                    alertDialog.postValue(
                        Event(
                            Alert.Fullscreen(
                                titleRes = R.string.generic_something_went_wrong_error,
                                messageRes = R.string.wrong_app_error,
                                primaryButtonRes = R.string.go_to_store,
                                primaryButtonClick = {
                                    resetViewScan()
                                    storeManager.openStore()
                                },
                                secondaryButtonRes = R.string.generic_close,
                                secondaryButtonClick = {
                                    closeNavigation.postValue(
                                        Event(
                                            Unit
                                        )
                                    )
                                }

                            )
                        )
                    )
                    return
                }
            }
            // PAGOPA and PAYAP_FRIDGE codes need a current wallet, since the verify call sends the
            // current wallet's brand.
            if (UserWalletDAO.getCurrentWalletBrand() == null &&
                (brand == PAGOPA || brand == PAYAP_FRIDGE)
            ) {
                showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.ppa_no_wallet_error) { resetViewScan() }
                return
            }
            // Outside the PagoPa flow the entry point decides the branch; inside it, only PagoPa
            // codes are accepted.
            if (pagoPaData.fromPagoPaActivity != true) {
                // In questo caso lanciamo le verifyqrcode con il wallet corretto
                if (FormatUtil.getPrefixFromBarcode(barcode.rawValue) == "OT") {
                    // Codes with the OT prefix are accepted only from the HOME and PAY_WITH_QR
                    // entry points; any other entry point shows the invalid-code alert.
                    if (qrConnectionUtil.iscalledFrom != "HOME" && qrConnectionUtil.iscalledFrom != "PAY_WITH_QR") {
                        showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.qr_code_invalid) { resetViewScan() }
                        return
                    }
                    // The counter is incremented before the call, so the first failure after a
                    // success gives an odd count.
                    checkServiceErrorNum++
                    loadingVisible.postValue(true)
                    // callVerifyQrCode picks the action from the prefix. prefix is the value read
                    // from the barcode at the top of this path.
                    val response = callVerifyQrCode(barcode, prefix!!)
                    loadingVisible.postValue(false)
                    if (response is ResultWrapper.Success) {
                        val responseData = response.response
                        val result = responseData.result
                        val message = responseData.message
                        val serviceType = responseData.serviceType
                        val amountToPay = responseData.paymentAmount
                        val serviceData = responseData.serviceData
                        // Parsed for its side effect in the repository; the returned model is not
                        // used in this branch.
                        if (serviceData != null) {
                            qrCodeRepository.parseServiceData(serviceData)
                        }
                        // A success resets the failure counter. Operator transactions update the
                        // local credit and show the backend message; other services close the
                        // screen.
                        if (result == "ok") {
                            checkServiceErrorNum = 0
                            if (serviceType == OPERATOR_TRANSACTION) {
                                responseData.walletCredit?.let {
                                    // The credit is converted through its string form into a
                                    // BigDecimal before it is stored locally.
                                    qrCodeRepository.updateLocalWalletCredit(BigDecimal(it.toString()))
                                }
                                showSuccessAlert.postValue(Event(message.toString()))
                            } else {
                                closeNavigation.postValue(Event(Unit))
                            }
                        } else if (result == "ko") {
                            // A "ko" result shows the backend message with a retry button that
                            // resets the scan and a close button.
                            alertDialog.postValue(
                                Event(
                                    Alert.FullscreenWithMessage(
                                        titleRes = R.string.generic_something_went_wrong_error,
                                        message = message.toString(),
                                        primaryButtonRes = R.string.qrcode_button_retry,
                                        primaryButtonClick = { resetViewScan() },
                                        secondaryButtonRes = R.string.generic_close,
                                        secondaryButtonClick = { closeNavigation.postValue(Event(Unit)) }
                                    )
                                )
                            )
                        } else if (result == "INSUFFICIENT_CREDIT") {
                            // The amount is posted before the recharge alert; the recharge button
                            // opens the recharge activity.
                            this.amountToPay.postValue(amountToPay)
                            alertDialog.postValue(
                                Event(
                                    Alert.FullscreenWithMessage(
                                        titleRes = R.string.interactive_notification_error_title_negative_credit,
                                        message = message.toString(),
                                        primaryButtonRes = R.string.credit_recharge,
                                        primaryButtonClick = { callRechargeActivity.postValue(Event(Unit)) },
                                        secondaryButtonRes = R.string.generic_close,
                                        secondaryButtonClick = { closeNavigation.postValue(Event(Unit)) }
                                    )
                                )
                            )
                        } else {
                            // Example: with checkServiceErrorNum at 1, the retry alert is shown; a
                            // second unrecognised result in a row makes it 2 and shows the alert
                            // that goes back home.
                            if (checkServiceErrorNum % 2 == 1) {
                                alertDialog.postValue(
                                    Event(
                                        Alert.FullscreenWithMessage(
                                            titleRes = R.string.proceed_with_additional_service_error,
                                            message = message.toString(),
                                            primaryButtonRes = R.string.retry,
                                            primaryButtonClick = { resetViewScan() }
                                        )
                                    )
                                )
                            } else {
                                // The back button hides the overlay and loading, keeps processing
                                // true and moves to the home section.
                                alertDialog.postValue(
                                    Event(
                                        Alert.FullscreenWithMessage(
                                            titleRes = R.string.proceed_with_additional_service_error,
                                            message = message.toString(),
                                            primaryButtonRes = R.string.back,
                                            primaryButtonClick = {
                                                overlayBoxVisible.postValue(false)
                                                loadingVisible.postValue(false)
                                                closeVisible.postValue(true)
                                                processing = true
                                                goToSection.postValue("HOME")
                                            }
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        // Any wrapper other than Success, such as a network error, shows the
                        // generic error with a reset-scan retry.
                        handleGenericError()
                    }
                } else if (qrConnectionUtil.iscalledFrom != "PAY_WITH_QR" &&
                    (qrConnectionUtil.iscalledFrom != "WELFARE" || (brand != PAYAP_FRIDGE && brand != PAGOPA))
                ) {
                    // Reached for other prefixes when the entry point is not PAY_WITH_QR. From
                    // WELFARE, only brands other than PAYAP_FRIDGE and PAGOPA pass; for example,
                    // WELFARE with a PAGOPA code gets the invalid-code alert.
                    checkServiceErrorNum++
                    loadingVisible.postValue(true)
                    val response = callVerifyQrCode(barcode, prefix!!)
                    loadingVisible.postValue(false)
                    if (response is ResultWrapper.Success) {
                        val responseData = response.response
                        val result = responseData.result
                        val message = responseData.message
                        val serviceType = responseData.serviceType
                        val amountToPay = responseData.paymentAmount
                        val serviceData = responseData.serviceData
                        // The parsed model is kept because the totem and micro-market services
                        // pass it on.
                        val dataModel = if (serviceData != null) {
                            qrCodeRepository.parseServiceData(serviceData)
                        } else {
                            null
                        }
                        if (result == "ok") {
                            checkServiceErrorNum = 0
                            // On "ok", each listed service type posts its own navigation or alert
                            // and returns; other types fall through to the message handling below.
                            when (serviceType) {
                                "WELFARE_SERVICE" -> {
                                    // Welfare services lead to the additional-service section
                                    // unless the scan comes from the PagoPa flow.
                                    if (pagoPaData.fromPagoPaActivity != true) {
                                        goToSection.postValue("ADDITIONAL_SERVICE")
                                    } else {
                                        showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.qr_code_invalid) { resetViewScan() }
                                    }
                                    return
                                }
                                PAGOPA -> {
                                    // PagoPa is allowed only when the current wallet lists PAGOPA
                                    // among its service priority items. Fiscal code, notice number
                                    // (stored as warningCode) and privacy link are copied only
                                    // when the response has them.
                                    Realm.getDefaultInstance().use { realm ->
                                        val currentWallet = UserWalletDAO.getCurrentWallet(realm)
                                        if (currentWallet.walletServicePriorityItems?.any { it.serviceType == PAGOPA } == true) {
                                            responseData.fiscalCode?.let {
                                                pagoPaData.fiscalCode = it
                                            }
                                            responseData.noticeNumber?.let {
                                                pagoPaData.warningCode = it
                                            }
                                            responseData.privacy?.let {
                                                pagoPaData.termsUrl = it
                                            }
                                            // Posts whatever canAccessPagoPa already holds; this
                                            // code does not change it.
                                            pagoPaQrCodeScanned.postValue(Event(pagoPaData.canAccessPagoPa))
                                        } else {
                                            showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.ppa_service_unavailable_error) { resetViewScan() }
                                        }
                                    }
                                    return
                                }
                                OFFICE_ASSOCIATE -> {
                                    // An office association result only triggers the success
                                    // animation.
                                    successAnimation.postValue(Event(Unit))
                                    return
                                }
                                "API_PAYMENT", "TOTEM_PAYMENT" -> {
                                    // The shared totem model is filled with the service data,
                                    // amount and raw code before the confirmation activity is
                                    // requested.
                                    if (pagoPaData.fromPagoPaActivity != true) {
                                        totemPaymentModel.setData(dataModel)
                                        totemPaymentModel.setPaymentAmount(amountToPay)
                                        totemPaymentModel.setQrCode(barcode.rawValue)
                                        this.amountToPay.postValue(amountToPay)
                                        callPaymentConfirmationActivity.postValue(Event(Unit))
                                    } else {
                                        showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.qr_code_invalid) { resetViewScan() }
                                    }
                                    return
                                }
                                OPERATOR_TRANSACTION -> {
                                    // Same credit update as the OT branch, followed by the backend
                                    // message.
                                    responseData.walletCredit?.let {
                                        qrCodeRepository.updateLocalWalletCredit(BigDecimal(it.toString()))
                                    }
                                    showSuccessAlert.postValue(Event(message.toString()))
                                    return
                                }
                                PAYAP_FRIDGE -> {
                                    // The session token from the response is handed to the fridge
                                    // helper before navigating.
                                    altFridgeUtil.setSessionToken(responseData.sessionToken)
                                    goToAltFridge.postValue(Event(Unit))
                                    return
                                }
                                "MICRO_MARKET" -> {
                                    // The wallet is switched to the brand read from the code when
                                    // it differs from the current one, then the cart opens with
                                    // the parsed service data.
                                    if (pagoPaData.fromPagoPaActivity != true) {
                                        val walletBrand =
                                            FormatUtil.getBrandFromServicesBarcode(barcode.rawValue)
                                        if (UserWalletDAO.getCurrentWalletBrand() != walletBrand) {
                                            MultiWalletManager.saveCurrentWalletWithUserId(
                                                walletBrand,
                                                UserDAO.getLoggedUserId(),
                                                SwitchWalletType.FRIDGE_SCAN
                                            )
                                        }
                                        cartNavigation.postValue(Event(dataModel))
                                    } else {
                                        showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.qr_code_invalid) { resetViewScan() }
                                    }
                                    return
                                }
                            }
                            // For any other service type on "ok", a non-empty message means
                            // success with an optional credit update; an empty or null message
                            // closes the screen.
                            if (!responseData.message.isNullOrEmpty() && responseData.result == "ok") {
                                responseData.walletCredit?.let {
                                    qrCodeRepository.updateLocalWalletCredit(BigDecimal(it.toString()))
                                }
                                showSuccessAlert.postValue(Event(message.toString()))
                            } else if (!responseData.message.isNullOrEmpty()) {
                                alertDialog.postValue(
                                    Event(
                                        Alert.FullscreenWithMessage(
                                            titleRes = R.string.generic_something_went_wrong_error,
                                            message = message.toString(),
                                            primaryButtonRes = R.string.generic_close,
                                            primaryButtonClick = { closeNavigation.postValue(Event(Unit)) }
                                        )
                                    )
                                )
                            } else {
                                closeNavigation.postValue(Event(Unit))
                            }
                        } else if (result == "ko") {
                            // Unlike the OT branch, this branch also handles PAGOPA_ERROR and
                            // TIME_EXPIRED before falling back to the counter alerts.
                            alertDialog.postValue(
                                Event(
                                    Alert.FullscreenWithMessage(
                                        titleRes = R.string.generic_something_went_wrong_error,
                                        message = message.toString(),
                                        primaryButtonRes = R.string.qrcode_button_retry,
                                        primaryButtonClick = { resetViewScan() },
                                        secondaryButtonRes = R.string.generic_close,
                                        secondaryButtonClick = { closeNavigation.postValue(Event(Unit)) }
                                    )
                                )
                            )
                        } else if (result == "INSUFFICIENT_CREDIT") {
                            this.amountToPay.postValue(amountToPay)
                            alertDialog.postValue(
                                Event(
                                    Alert.FullscreenWithMessage(
                                        titleRes = R.string.interactive_notification_error_title_negative_credit,
                                        message = message.toString(),
                                        primaryButtonRes = R.string.credit_recharge,
                                        primaryButtonClick = { callRechargeActivity.postValue(Event(Unit)) },
                                        secondaryButtonRes = R.string.generic_close,
                                        secondaryButtonClick = { closeNavigation.postValue(Event(Unit)) }
                                    )
                                )
                            )
                        } else if (result == "PAGOPA_ERROR") {
                            // A PagoPa format error is reported through its own event instead of
                            // an alert.
                            pagoPaFormatError.postValue(Event(Unit))
                        } else if (result == "TIME_EXPIRED") {
                            // An expired-time result shows the fridge timeout title with the
                            // backend message and a reset-scan retry.
                            alertDialog.postValue(
                                Event(
                                    Alert.FullscreenWithMessage(
                                        titleRes = R.string.fridge_timeout_not_opened_title,
                                        message = message.toString(),
                                        primaryButtonRes = R.string.qrcode_button_retry,
                                        primaryButtonClick = { resetViewScan() },
                                        secondaryButtonRes = R.string.generic_close,
                                        secondaryButtonClick = { closeNavigation.postValue(Event(Unit)) }
                                    )
                                )
                            )
                        } else {
                            // Same parity rule as the OT branch: an odd count offers a retry, an
                            // even count goes back home.
                            if (checkServiceErrorNum % 2 == 1) {
                                alertDialog.postValue(
                                    Event(
                                        Alert.FullscreenWithMessage(
                                            titleRes = R.string.proceed_with_additional_service_error,
                                            message = message.toString(),
                                            primaryButtonRes = R.string.retry,
                                            primaryButtonClick = { resetViewScan() }
                                        )
                                    )
                                )
                            } else {
                                alertDialog.postValue(
                                    Event(
                                        Alert.FullscreenWithMessage(
                                            titleRes = R.string.proceed_with_additional_service_error,
                                            message = message.toString(),
                                            primaryButtonRes = R.string.back,
                                            primaryButtonClick = {
                                                overlayBoxVisible.postValue(false)
                                                loadingVisible.postValue(false)
                                                closeVisible.postValue(true)
                                                processing = true
                                                goToSection.postValue("HOME")
                                            }
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        handleGenericError()
                    }
                } else {
                    // Reached from PAY_WITH_QR, or from WELFARE with a PAGOPA or PAYAP_FRIDGE
                    // code.
                    showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.qr_code_invalid) { resetViewScan() }
                    return
                }
            } else {
                // In the PagoPa flow the code's PagoPa prefix must equal PAGOPA; any other code is
                // refused before the backend is called.
                if (!checkIfIsQrCodePagoPa(barcode.rawValue)) {
                    showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.qr_code_invalid) { resetViewScan() }
                    return
                }
                // Same counter and loading handling as the other verify branches.
                checkServiceErrorNum++
                loadingVisible.postValue(true)
                val response = callVerifyQrCode(barcode, prefix!!)
                loadingVisible.postValue(false)
                if (response is ResultWrapper.Success) {
                    val responseData = response.response
                    val result = responseData.result
                    val message = responseData.message
                    val serviceType = responseData.serviceType
                    val amountToPay = responseData.paymentAmount
                    val serviceData = responseData.serviceData
                    if (serviceData != null) {
                        qrCodeRepository.parseServiceData(serviceData)
                    }
                    // Only a PAGOPA service type continues the PagoPa flow, with the same wallet
                    // priority check and field copies as the other branch; other types close the
                    // screen.
                    if (result == "ok") {
                        checkServiceErrorNum = 0
                        if (serviceType == PAGOPA) {
                            Realm.getDefaultInstance().use { realm ->
                                val currentWallet = UserWalletDAO.getCurrentWallet(realm)
                                if (currentWallet.walletServicePriorityItems?.any { it.serviceType == PAGOPA } == true) {
                                    responseData.fiscalCode?.let {
                                        pagoPaData.fiscalCode = it
                                    }
                                    responseData.noticeNumber?.let {
                                        pagoPaData.warningCode = it
                                    }
                                    responseData.privacy?.let {
                                        pagoPaData.termsUrl = it
                                    }
                                    pagoPaQrCodeScanned.postValue(Event(pagoPaData.canAccessPagoPa))
                                } else {
                                    showSimpleAlert(title = R.string.generic_something_went_wrong_error, body = R.string.ppa_service_unavailable_error) { resetViewScan() }
                                }
                            }
                        } else {
                            closeNavigation.postValue(Event(Unit))
                        }
                    } else if (result == "ko") {
                        // The result handling mirrors the other branches, except that there is no
                        // TIME_EXPIRED case here.
                        alertDialog.postValue(
                            Event(
                                Alert.FullscreenWithMessage(
                                    titleRes = R.string.generic_something_went_wrong_error,
                                    message = message.toString(),
                                    primaryButtonRes = R.string.qrcode_button_retry,
                                    primaryButtonClick = {
                                        resetViewScan()
                                    },
                                    secondaryButtonRes = R.string.generic_close,
                                    secondaryButtonClick = {
                                        closeNavigation.postValue(
                                            Event(
                                                Unit
                                            )
                                        )
                                    }
                                )
                            )
                        )
                    } else if (result == "INSUFFICIENT_CREDIT") {
                        this.amountToPay.postValue(amountToPay)
                        alertDialog.postValue(
                            Event(
                                Alert.FullscreenWithMessage(
                                    titleRes = R.string.interactive_notification_error_title_negative_credit,
                                    message = message.toString(),
                                    primaryButtonRes = R.string.credit_recharge,
                                    primaryButtonClick = {
                                        callRechargeActivity.postValue(
                                            Event(
                                                Unit
                                            )
                                        )
                                    },
                                    secondaryButtonRes = R.string.generic_close,
                                    secondaryButtonClick = {
                                        closeNavigation.postValue(
                                            Event(
                                                Unit
                                            )
                                        )
                                    }
                                )
                            )
                        )
                    } else if (result == "PAGOPA_ERROR") {
                        // A PagoPa format error uses the dedicated event here as well.
                        pagoPaFormatError.postValue(Event(Unit))
                    } else {
                        // Parity of the failure counter chooses between retry and back-home, as in
                        // the other branches.
                        if (checkServiceErrorNum % 2 == 1) {
                            alertDialog.postValue(
                                Event(
                                    Alert.FullscreenWithMessage(
                                        titleRes = R.string.proceed_with_additional_service_error,
                                        message = message.toString(),
                                        primaryButtonRes = R.string.retry,
                                        primaryButtonClick = {
                                            resetViewScan()
                                        }
                                    )
                                )
                            )
                        } else {
                            alertDialog.postValue(
                                Event(
                                    Alert.FullscreenWithMessage(
                                        titleRes = R.string.proceed_with_additional_service_error,
                                        message = message.toString(),
                                        primaryButtonRes = R.string.back,
                                        primaryButtonClick = {
                                            overlayBoxVisible.postValue(false)
                                            loadingVisible.postValue(false)
                                            closeVisible.postValue(true)
                                            processing = true
                                            goToSection.postValue("HOME")
                                        }
                                    )
                                )
                            )
                        }
                    }
                } else {
                    // Non-success wrappers show the generic error.
                    handleGenericError()
                }
            }
        }
    }

    /**
     * A connection code is one whose barcode prefix is exactly "CN".
     */
    private fun checkIfIsQrCodeConnection(barcodeContent: String): Boolean =
        FormatUtil.getPrefixFromBarcode(barcodeContent) == "CN"

    /**
     * Stores where the PagoPa flow should go after the privacy step, in the shared
     * PagoPaPaymentModel.
     */
    fun setNavigationPagoPa(destination: NavigationCodes) {
        pagoPaData.navigationAfterPrivacy = destination
    }

    /**
     * True once a verify response has supplied a privacy link.
     */
    fun getPagoPaHasPrivacyLink(): Boolean {
        return pagoPaData.termsUrl != null
    }

    /**
     * Both the fiscal code and the notice number (warningCode) must be set; one alone is not
     * enough.
     */
    fun getPagoPaHasInitData(): Boolean {
        return pagoPaData.fiscalCode != null && pagoPaData.warningCode != null
    }

    /**
     * Compares the PagoPa-specific prefix of the code with PAGOPA; a null barcode is passed on to
     * FormatUtil as it is.
     */
    private fun checkIfIsQrCodePagoPa(barcodeContent: String?): Boolean =
        FormatUtil.getPagoPaPrefixFromBarcode(barcodeContent) == PAGOPA

    /**
     * Returns the shared flag as it stands, which may be null.
     */
    fun getPagoPaEnabled(): Boolean? {
        return pagoPaData.canAccessPagoPa
    }

    /**
     * Downloads a wallet by brand, BLE name or BLE name prefix and reports through onSuccess.
     * Without a connection it posts a retry alert and does not call onSuccess until the user
     * retries. On success it stores privacy data and the wallet, then calls onSuccess(true). On an
     * error response it posts a retry alert and calls onSuccess(false); any other result calls
     * onSuccess(false) with no alert.
     */
    suspend fun getWallet(walletBrand: String?, bleName: String?, bleNamePrefix: String? = null, onSuccess: (Boolean) -> Unit) {
        // The retry button relaunches getWallet with the same arguments and callback in a new
        // coroutine, so the callback may run long after the first call has returned.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        titleRes = R.string.generic_something_went_wrong_error,
                        messageRes = R.string.generic_error_retry_no_connection,
                        primaryButtonRes = R.string.retry,
                        primaryButtonClick = {
                            viewModelScope.launch { getWallet(walletBrand, bleName, bleNamePrefix, onSuccess) }
                        },
                        secondaryButtonRes = R.string.generic_close,
                        secondaryButtonClick = {
                            closeNavigation.postValue(
                                Event(
                                    Unit
                                )
                            )
                        }
                    )
                )
            )
        } else {
            // Loading is shown only around the repository call and hidden before the result is
            // handled.
            showLoading.postValue(Event(true))
            val result = qrCodeRepository.getWallet(walletBrand, bleName, bleNamePrefix)
            showLoading.postValue(Event(false))
            when (result) {
                is ResultWrapper.Success -> {
                    // The response is parsed once and the same wallet object is used for both
                    // saves.
                    val userWallet = qrCodeRepository.parseWallet(result.response)

                    // Privacy data for the wallet is stored before the wallet itself, both under
                    // the current user id.
                    PrivacyAndTermsDAO.saveWalletPrivacy(listOf(userWallet), UserDAO.getUserId())
                    UserWalletDAO.saveUserWalletAfterGetWallet(userWallet, UserDAO.getUserId())
                    // Set before the callback runs, so the connection-code callback can read the
                    // new brand.
                    walletSavedBrand = userWallet.walletBrand
                    onSuccess.invoke(true)
                }
                is ResultWrapper.Error -> {
                    // The retry relaunch works as in the no-connection case; the callback still
                    // receives false right away.
                    alertDialog.postValue(
                        Event(
                            Alert.Fullscreen(
                                titleRes = R.string.generic_something_went_wrong_error,
                                messageRes = R.string.generic_error_retry_no_connection,
                                primaryButtonRes = R.string.retry,
                                primaryButtonClick = {
                                    viewModelScope.launch { getWallet(walletBrand, bleName, bleNamePrefix, onSuccess) }
                                },
                                secondaryButtonRes = R.string.generic_close,
                                secondaryButtonClick = {
                                    closeNavigation.postValue(
                                        Event(
                                            Unit
                                        )
                                    )
                                }
                            )
                        )
                    )
                    onSuccess.invoke(false)
                }
                else -> onSuccess.invoke(false)
            }
        }
    }

    /**
     * Generic failure alert: retry only resets the scan so the user can scan again, and close
     * leaves the screen.
     */
    private fun handleGenericError() {
        alertDialog.postValue(
            Event(
                Alert.Fullscreen(
                    titleRes = R.string.generic_something_went_wrong_error,
                    messageRes = R.string.generic_error_retry_no_connection,
                    primaryButtonRes = R.string.retry,
                    primaryButtonClick = { resetViewScan() },
                    secondaryButtonRes = R.string.generic_close,
                    secondaryButtonClick = {
                        closeNavigation.postValue(
                            Event(
                                Unit
                            )
                        )
                    }
                )
            )
        )
    }
    /**
     * Reads the entry point stored in the shared ScanQrCodeUtils; "HOME" is the same value the
     * connection path checks.
     */
    fun isCalledFromHome(): Boolean {
        return qrConnectionUtil.iscalledFrom == "HOME"
    }
    /**
     * Sends the raw code with the current wallet's brand. Prefix "TP" adds the "CHECK_PAYMENT"
     * action, and "MK" and every other prefix send no action. The repository call is wrapped by
     * wrapApiCall into a ResultWrapper.
     */
    private suspend fun callVerifyQrCode(barcode: Barcode, prefixQrCode: String): ResultWrapper<VerifyQrCodeResponse> {
        // The brand is copied into a local string inside use, so it can be read after the Realm
        // instance is closed.
        var currentWalletBrand : String? = null
        Realm.getDefaultInstance().use { realm ->
            currentWalletBrand = UserWalletDAO.getCurrentWallet(realm).walletBrand
        }
        return when (prefixQrCode) {
            "TP" -> wrapApiCall {
                qrCodeRepository.verifyQrCode(
                    barcode.rawValue!!,
                    "CHECK_PAYMENT",
                currentWalletBrand
                )
            }
            "MK" -> wrapApiCall {
                qrCodeRepository.verifyQrCode(
                    barcode.rawValue!!,
                    null,
                    currentWalletBrand
                )
            }
            else -> wrapApiCall {
                qrCodeRepository.verifyQrCode(
                    barcode.rawValue!!,
                    null,
                    currentWalletBrand
                )
            }
        }
    }

    /**
     * Shown for device codes that fail the validity check; its single button posts the reports
     * navigation, under the go-to-home label.
     */
    private fun showAlertToOpenReport() {
        alertDialog.postValue(
            Event(
                Alert.Fullscreen(
                    titleRes = R.string.generic_something_went_wrong_error,
                    messageRes = R.string.qr_code_invalid,
                    primaryButtonRes = R.string.go_to_home_button,
                    primaryButtonClick = { reportsNavigation.postValue(Event(Unit)) }
                )
            )
        )
    }

    /**
     * The only place that sets processing back to false, so every alert that should allow a new
     * scan calls this.
     */
    fun resetViewScan() {
        processing = false
        overlayBoxVisible.postValue(false)
        loadingVisible.postValue(false)
        closeVisible.postValue(true)
    }
    /**
     * Runs the backend check again after the privacy step, without the entry-point checks of
     * barcodeScanned and without incrementing checkServiceErrorNum. Example: if the counter is 0
     * when an unrecognised result comes back, 0 % 2 is 0 and the back-home alert is shown.
     */
    suspend fun callVerifyQrCodeAfterPrivacy(barcode: Barcode, prefixQrCode:String) {
        loadingVisible.postValue(true)

        val response =
                callVerifyQrCode(barcode, prefixQrCode)
        loadingVisible.postValue(false)
        if (response is ResultWrapper.Success) {
            val responseData = response.response
            val result = responseData.result
            val message = responseData.message
            val serviceType = responseData.serviceType
            val amountToPay = responseData.paymentAmount
            val serviceData = responseData.serviceData
            val dataModel = if (serviceData != null) {
                qrCodeRepository.parseServiceData(serviceData)
            } else {
                null
            }
            // On "ok", totem payments open the payment confirmation, micro markets switch wallet
            // and open the cart, welfare opens the additional-service section, and anything else
            // closes the screen.
            if (result == "ok") {
                checkServiceErrorNum = 0
                when (serviceType) {
                    "TOTEM_PAYMENT" -> {
                        totemPaymentModel.setData(dataModel)
                        totemPaymentModel.setPaymentAmount(amountToPay)
                        totemPaymentModel.setQrCode(barcode.rawValue)
                        this.amountToPay.postValue(amountToPay)
                        callPaymentConfirmationActivity.postValue(
                            Event(
                                Unit
                            )
                        )
                    }
                    "MICRO_MARKET" -> {
                        val walletBrand =
                            FormatUtil.getBrandFromServicesBarcode(barcode.rawValue)
                        // The wallet is switched only when the brand read from the code differs
                        // from the current wallet brand.
                        if (UserWalletDAO.getCurrentWalletBrand() != walletBrand) {
                            MultiWalletManager.saveCurrentWalletWithUserId(
                                walletBrand,
                                UserDAO.getLoggedUserId(),
                                SwitchWalletType.FRIDGE_SCAN
                            )
                        }
                        cartNavigation.postValue(
                            Event(
                                dataModel
                            )
                        )
                    }
                    "WELFARE_SERVICE" -> {
                        goToSection.postValue("ADDITIONAL_SERVICE")
                    }
                    else -> {
                        closeNavigation.postValue(Event(Unit))
                    }
                }
            } else if (result == "ko") {
                // "ko" and INSUFFICIENT_CREDIT show the same alerts as in barcodeScanned.
                alertDialog.postValue(
                    Event(
                        Alert.FullscreenWithMessage(
                            titleRes = R.string.generic_something_went_wrong_error,
                            message = message.toString(),
                            primaryButtonRes = R.string.qrcode_button_retry,
                            primaryButtonClick = { resetViewScan() },
                            secondaryButtonRes = R.string.generic_close,
                            secondaryButtonClick = {
                                closeNavigation.postValue(
                                    Event(
                                        Unit
                                    )
                                )
                            }
                        )
                    )
                )
            } else if (result == "INSUFFICIENT_CREDIT") {
                this.amountToPay.postValue(amountToPay)
                alertDialog.postValue(
                    Event(
                        Alert.FullscreenWithMessage(
                            titleRes = R.string.interactive_notification_error_title_negative_credit,
                            message = message.toString(),
                            primaryButtonRes = R.string.credit_recharge,
                            primaryButtonClick = {
                                callRechargeActivity.postValue(
                                    Event(
                                        Unit
                                    )
                                )
                            },
                            secondaryButtonRes = R.string.generic_close,
                            secondaryButtonClick = {
                                closeNavigation.postValue(
                                    Event(
                                        Unit
                                    )
                                )
                            }
                        )
                    )
                )
            } else {
                // Any other result uses the counter's current parity, as in barcodeScanned.
                if (checkServiceErrorNum % 2 == 1) {
                    alertDialog.postValue(
                        Event(
                            Alert.FullscreenWithMessage(
                                titleRes = R.string.proceed_with_additional_service_error,
                                message = message.toString(),
                                primaryButtonRes = R.string.retry,
                                primaryButtonClick = { resetViewScan() }
                            )
                        )
                    )
                } else {
                    alertDialog.postValue(
                        Event(
                            Alert.FullscreenWithMessage(
                                titleRes = R.string.proceed_with_additional_service_error,
                                message = message.toString(),
                                primaryButtonRes = R.string.back,
                                primaryButtonClick = {
                                    overlayBoxVisible.postValue(false)
                                    loadingVisible.postValue(false)
                                    closeVisible.postValue(true)
                                    processing = true
                                    goToSection.postValue("HOME")
                                }
                            )
                        )
                    )
                }
            }
        } else {
            // Non-success wrappers show the generic error.
            handleGenericError()
        }
    }

    /**
     * Reads the accepted flag of the brand's privacy and terms entity; a brand with no stored
     * entity counts as not accepted.
     */
    private fun isPrivacyLegalContentAccepted(brand: String): Boolean {
        var legalContentAccepted = false
        Realm.getDefaultInstance().use { realm ->
            val privacyAndTermsEntity: PrivacyAndTermsRealmEntity? =
                PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(brand, realm)
            legalContentAccepted =
                privacyAndTermsEntity?.legalContentAccepted ?: false
        }
        return legalContentAccepted
    }

    /**
     * Delegates the device-name format check to VmUtil.
     */
    private fun isQrCodeFormattedCorrectly(barcodeContent: String?): Boolean =
        VmUtil.isBleNameCorrectlyFormatted(barcodeContent)

    /**
     * Checks stored wallet brands first, then the PAYAP_FRIDGE_LINK_ID marker, then whether the
     * first PagoPa parameter of the code is PAGOPA. Any one match is enough.
     */
    private fun isOurBrandCode(barcodeContent: String): Boolean {
        var brandPresent = false
        Realm.getDefaultInstance().use { realm ->
            val brand = FormatUtil.getBrandFromServicesBarcode(barcodeContent)
            val userId: String = UserDAO.getLoggedUserId()!!
            val wallets = RealmManager.getWalletListByUser(realm, userId)
            // Visits every stored wallet of the logged user without stopping at the first match.
            for (walletEntity: WalletRealmEntity in wallets) {
                if (walletEntity.walletBrand == (brand)) {
                    brandPresent = true
                }
            }
            if (!brandPresent) {
                // Only reached when no stored wallet matched; the marker test is a plain substring
                // check on the raw code.
                if (barcodeContent.contains(PAYAP_FRIDGE_LINK_ID)) {
                    brandPresent = true
                } else if (FormatUtil.getPagoPaParametersFromBarcode(barcodeContent)[0] == PAGOPA) {
                    brandPresent = true
                }
            }
        }
        return brandPresent
    }

    /**
     * Requires a known multi-wallet device name, a machine type of 7 or 8, and an online machine.
     */
    private fun isQrCodeFridgeValid(barcodeContent: String): Boolean =
        MultiWalletManager.checkDeviceNameInMultiWallet(barcodeContent) &&
                FormatUtil.getTypeVM(barcodeContent).let {
                    (it == 7 || it == 8) && VmUtil.isVmOnline(barcodeContent)
                }

    /**
     * Requires a known multi-wallet device name, a machine type from 0 to 8 inclusive (nine
     * types), and an online machine. These are the same types dispatched after the Bluetooth
     * checks.
     */
    private fun isBleConnectionCodeValid(barcodeContent: String): Boolean =
        MultiWalletManager.checkDeviceNameInMultiWallet(barcodeContent) &&
                FormatUtil.getTypeVM(barcodeContent).let {
                    it in 0..8 && VmUtil.isVmOnline(barcodeContent)
                }

    /**
     * Ignored while a scan is being handled; otherwise it closes the screen.
     */
    fun backPressed() {
        if (!processing) closeNavigation.postValue(Event(Unit))
    }

    /**
     * Same guard as backPressed, so close does nothing while processing is true.
     */
    fun closeClicked() {
        if (!processing) closeNavigation.postValue(Event(Unit))
    }


    /**
     * Marks whether scans come from the PagoPa flow; barcodeScanned reads this flag in several
     * places to refuse non-PagoPa codes.
     */
    fun setFromPagoPaActivity(value: Boolean) {
        pagoPaData.fromPagoPaActivity = value
    }

    /**
     * Clears every field of the shared PagoPa model. Flags go back to false and the other fields
     * to null, so a new PagoPa scan starts from an empty model.
     */
    fun resetModelPagoPa() {
        pagoPaData.initResponse = null
        pagoPaData.completePaymentResponse = null
        pagoPaData.historyListResponse = null
        pagoPaData.historyClick = null
        pagoPaData.fiscalCode = null
        pagoPaData.warningCode = null
        pagoPaData.vmNumber = null
        pagoPaData.isFromHistory = false
        pagoPaData.termsUrl = null
        pagoPaData.canAccessPagoPa = false
        pagoPaData.navigationAfterPrivacy = null
        pagoPaData.fromNotifications = false
    }

    /**
     * String constants compared with barcode brands, the fridge link marker and service types
     * returned by the backend.
     */
    companion object {
        private const val TAG = "ScanVendingPoint"
        private const val PAYAP_FRIDGE_LINK_ID = "|{\"d\":\""
        private const val PAGOPA = "PAGOPA"
        private const val PAYAP_FRIDGE = "PAYAP_FRIDGE"
        private const val OFFICE_ASSOCIATE = "OFFICE_ASSOCIATE"
        private const val OPERATOR_TRANSACTION = "OPERATOR_TRANSACTION"
        private const val OF = "OF"
    }
}
