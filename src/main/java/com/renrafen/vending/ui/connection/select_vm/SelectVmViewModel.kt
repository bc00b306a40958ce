/*
 * Drives the machine-picking screen. initialize checks permission, Bluetooth and location, scans
 * for nearby machines and publishes the ones with well-formed names. A tap on a machine, an NFC
 * tag or a machine handed over through ConnectionUtils then runs startVmConnection, which resolves
 * the wallet brand, checks that its legal content was accepted, makes it the current wallet, opens
 * a session on the server and stores the response in ConnectionUtils. The view reacts only through
 * the LiveData fields, with navigations and dialogs wrapped in Event, and selectedVm ties a later
 * mode pick or card confirmation to the last machine started.
 */
package com.renrafen.vending.ui.connection.select_vm

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ble.VendingMachinesInRange
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.manager.LocationManager
import com.renrafen.vending.manager.PermissionManager
import com.renrafen.vending.manager.bluetooth.BleConnectionRegex
import com.renrafen.vending.manager.multiwallet.MultiWalletManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.ConnectionRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.base.BaseConnectionViewModel
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.base.getWalletFirst
import com.renrafen.vending.ui.base.startConnectionResult
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.VmUtil
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType
import com.renrafen.vending.util.network.models.ResultWrapper
import io.realm.Realm
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import javax.inject.Inject

/** A machine and the mode chosen to use it. */
data class VmConnectionModel(val vm: VendingMachine, val mode: VmMode)

/**
 * The machines in Bluetooth range of the user's wallets; the one picked (or scanned) gets a vend
 * session on the server, and the user picks how to pay in the modes sheet.
 */
class SelectVmViewModel @Inject constructor(
    repository: ConnectionRepository,
    qrCodeRepository: QrCodeRepository,
    private val permissionManager: PermissionManager,
    private val locationManager: LocationManager,
    private val bluetoothAdapter: BluetoothAdapter?
) : BaseConnectionViewModel(repository, qrCodeRepository) {
    /**
     * These hold string resource ids, not text; initialize picks among the off, none and found
     * variants.
     */
    val title = MutableLiveData<Int>()
    val description = MutableLiveData<Int>()
    val retryButtonVisible = MutableLiveData<Boolean>()
    /**
     * Fires when fine location is not granted, and initialize then stops before any scan.
     */
    val gpsPermissionRequest = MutableLiveData<Event<Unit>>()
    val bluetoothSettingsRequest = MutableLiveData<Event<Unit>>()
    val vmInfoChanged = MutableLiveData<VendingMachine>()
    /**
     * Holds only machines whose Bluetooth name passes VmUtil.isBleNameCorrectlyFormatted.
     */
    val vmList = MutableLiveData<List<VendingMachine>>()
    /** The brand whose legal content must be accepted first, and the machine's name. */
    val acceptWalletNavigation = MutableLiveData<Event<Pair<String, String?>>>()
    /**
     * Both this field and the fridge one carry the machine and mode to a connection screen;
     * connect chooses between them by vmType.
     */
    val connectVmtNavigation = MutableLiveData<Event<VmConnectionModel>>()
    val connectFridgeNavigation = MutableLiveData<Event<VmConnectionModel>>()
    /** A micro market (its cart comes with its own code). */
    val microMarketNavigation = MutableLiveData<Event<Pair<VendingMachine, ServiceDataModel?>>>()
    val wrongAppNavigation = MutableLiveData<Event<Unit>>()
    val userBanned = MutableLiveData<Event<Unit>>()
    val modeBottomSheetVisible = MutableLiveData<Boolean>()
    val modeBottomSheetVmData = MutableLiveData<VendingMachine>()
    /**
     * A credit-card mode with no card yet, shown apart from the list; it is null when there is
     * none.
     */
    val modeBottomSheetCcData = MutableLiveData<CreditCardMode?>()
    val modeBottomSheetListData = MutableLiveData<List<VmMode>>()
    /**
     * A full address built by addCardClicked, for the view to open.
     */
    val openChromeTab = MutableLiveData<Event<String>>()

    /**
     * Set at the start of every startVmConnection, even one that later fails, and read by
     * onModeClicked and the card-added pop-up.
     */
    private var selectedVm: VendingMachine? = null
    /** The machine, and the mode, the caller handed over (a scanned machine): connected to once, not on coming back to the list. */
    private var handedOverVm = ConnectionUtils.getParsedVm()
    /**
     * Consumed by the first session that succeeds, where it skips the modes sheet and connects in
     * this mode at once.
     */
    private var handedOverMode = ConnectionUtils.getVendModeSelected()

    /** Checks location and Bluetooth, lists the machines in range; a machine scanned before is picked at once. */
    suspend fun initialize() {
        // Retry is hidden first so that a rerun starts clean; the later branches set it again.
        retryButtonVisible.postValue(false)
        if (!permissionManager.checkPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)) {
            gpsPermissionRequest.postValue(Event(Unit))
            return
        }
        // A missing adapter counts as Bluetooth off. Only Bluetooth being off asks for its
        // settings; location settings being off just shows the off texts.
        if (bluetoothAdapter?.isEnabled != true || !locationManager.checkLocationSettingsEnabled()) {
            title.postValue(R.string.select_vm_off_title)
            description.postValue(R.string.select_vm_off_description)
            retryButtonVisible.postValue(true)
            if (bluetoothAdapter?.isEnabled != true) bluetoothSettingsRequest.postValue(Event(Unit))
            return
        }
        // suspendCoroutine waits until the scan's completion callback resumes it with every
        // machine seen. Each device is parsed from its address and name as it arrives.
        val machines = suspendCoroutine { found ->
            val list = mutableListOf<VendingMachine>()
            VendingMachinesInRange.scan({ name, address, _ -> list.add(VmUtil.parseVendingMachine(address, name)) }, { found.resume(list) })
        }.filter { VmUtil.isBleNameCorrectlyFormatted(it.bleName) }
        vmList.postValue(machines)
        title.postValue(if (machines.isEmpty()) R.string.select_vm_none_title else R.string.select_vm_title)
        description.postValue(if (machines.isEmpty()) R.string.select_vm_none_description else R.string.select_vm_description)
        // Retry shows only on an empty result. For example, a scan that finds two badly named
        // devices leaves an empty list, the none texts and the retry button.
        retryButtonVisible.postValue(machines.isEmpty())
        // The handed-over machine is cleared before connecting, so a later initialize, such as
        // after retry, does not reopen it. It connects even if the scan did not find it.
        handedOverVm?.let {
            handedOverVm = null
            onVmClicked(it, null)
        }
    }

    /** Opens a session on the machine for the wallet it belongs to, then offers its modes. */
    suspend fun onVmClicked(vm: VendingMachine, activity: Activity?) {
        // Taps on the list start with tapNfc false, unlike handleNfcIntent.
        startVmConnection(vm, false)
    }

    private suspend fun startVmConnection(vm: VendingMachine, tapNfc: Boolean) {
        selectedVm = vm
        // An empty brand leads to the regex check below instead of a session.
        val brand = MultiWalletManager.getWalletBrandByDeviceName(vm.bleName)
        if (brand.isEmpty()) {
            // The live pattern from BleConnectionRegex wins; otherwise the last pattern saved in
            // preferences is used.
            val regex = BleConnectionRegex.value ?: SharedPreferenceManager.get().getString("LAST_MULTI_WALLET_REGEX", "")
            if (MultiWalletManager.checkDeviceNameWithRegex(vm.bleName, null, regex)) {
                // On a match, the wallet is fetched for this name, and on success the whole flow
                // runs again from the start. A failed fetch ends on the wrong-app navigation.
                getWalletFirst("", vm.bleName) { ok ->
                    if (ok) viewModelScope.launch { startVmConnection(vm, tapNfc) } else wrongAppNavigation.postValue(Event(Unit))
                }
            } else {
                wrongAppNavigation.postValue(Event(Unit))
            }
            return
        }
        // A brand with no stored record counts as not accepted. use closes the Realm instance once
        // the record is read.
        val accepted = Realm.getDefaultInstance().use { PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(brand, it)?.legalContentAccepted == true }
        if (!accepted) {
            // The flow stops here with the brand and machine name posted, and no session is
            // opened.
            acceptWalletNavigation.postValue(Event(Pair(brand, vm.bleName)))
            return
        }
        // The current wallet is switched to the machine's brand before the server call.
        if (brand != UserWalletDAO.getCurrentWalletBrand()) {
            MultiWalletManager.saveCurrentWalletWithUserId(brand, UserDAO.getLoggedUserId(), SwitchWalletType.VM_SELECT)
        }
        // Loading is turned off before the result is checked, so it also closes on failure.
        showLoading.postValue(Event(true))
        val result = startConnectionResult(vm, tapNfc)
        showLoading.postValue(Event(false))
        val response = (result as? ResultWrapper.Success)?.response
        // A failed call and a non-ok result both end in the same alert. It shows the server's
        // message when there is one, and no message otherwise.
        if (response == null || response.result != "ok") {
            alertDialog.postValue(Event(Alert.SimpleWithMessage(R.string.generic_something_went_wrong_error, response?.message ?: "", R.string.generic_close)))
            return
        }
        // The connection screen reads these shared values later; VmConnectionViewModel takes the
        // stored response with a non-null assertion, so all of them must be set before any
        // navigation below.
        ConnectionUtils.setParsedVm(vm)
        ConnectionUtils.setBleAddress(vm.bleAddress)
        ConnectionUtils.setStartConnectionResponse(response)
        ConnectionUtils.setSessionToken(response.sessionToken)
        ConnectionUtils.setToUseCustomPrice(response.toUseCustomPrices)
        ConnectionUtils.setQrCodeConnectionSupported(response.isQrCodeConnectionSupported)
        ConnectionUtils.setMultiVend(response.isMultiVend)
        // A type-7 machine leaves here for the micro-market navigation with no cart data and gets
        // no modes.
        if (vm.vmType == 7) {
            microMarketNavigation.postValue(Event(Pair(vm, null)))
            return
        }
        // checkDuplicateAndAddWallet receives the same mode list, together with the machine and
        // its custom-price and free-vend flags.
        val modes = repository.vmModeManager.getOnlineModes(response)
        repository.vmModeManager.checkDuplicateAndAddWallet(modes, vm, response.toUseCustomPrices, response.freeVendPriority == true)
        // return ends the flow after connect, so none of the sheet fields are posted.
        handedOverMode?.let { handedOverMode = null; return connect(vm, it) }
        modeBottomSheetVmData.postValue(vm)
        // The modes are split by card. From [wallet, card mode with no card, card mode with card
        // X], the sheet's card slot gets the cardless mode and the list gets [wallet, card mode
        // with X].
        modeBottomSheetCcData.postValue(modes.filterIsInstance<CreditCardMode>().firstOrNull { it.creditCard == null })
        modeBottomSheetListData.postValue(modes.filter { it !is CreditCardMode || it.creditCard != null })
        modeBottomSheetVisible.postValue(true)
    }

    /** A mode picked in the sheet: the machine's connection screen, or the fridge's. */
    suspend fun onModeClicked(mode: VmMode, activity: Activity) {
        modeBottomSheetVisible.postValue(false)
        // Does nothing if no machine has been started yet.
        selectedVm?.let { connect(it, mode) }
    }

    private fun connect(vm: VendingMachine, mode: VmMode) {
        val model = VmConnectionModel(vm, mode)
        // vmType 8 goes to the fridge navigation; any other type goes to the machine connection
        // screen.
        if (vm.vmType == 8) connectFridgeNavigation.postValue(Event(model)) else connectVmtNavigation.postValue(Event(model))
    }

    /** Opens the server's page where the user adds a payment card to the wallet. */
    suspend fun addCardClicked(activity: Activity, mode: CreditCardMode) {
        modeBottomSheetVisible.postValue(false)
        // A stored API base wins over the built-in resource. The base is joined to the path
        // without a separator, so it has to end with a slash.
        val base = SharedPreferenceManager.get().getString("API_BASE_URL", SmartVendingApplication.appContext.getString(R.string.api_base_url))
        // The user id and the current wallet brand are added as query parameters as they are.
        openChromeTab.postValue(Event("${base}wallet/card?userId=${UserDAO.getUserId()}&walletBrand=${UserWalletDAO.getCurrentWalletBrand()}"))
    }

    /** Once a card was added, the machine's modes are asked again. */
    fun showCardAddedPopUp() {
        alertDialog.postValue(Event(Alert.Simple(R.string.select_vm_card_added_title, R.string.select_vm_card_added_message, R.string.ok, {
            // Reruns the whole session start for the last machine, so the server is asked again
            // and the sheet is rebuilt.
            selectedVm?.let { viewModelScope.launch { startVmConnection(it, false) } }
        })))
    }

    fun notNowClicked() {
        modeBottomSheetVisible.postValue(false)
    }

    fun bottomSheetDismissed() {
        // Set synchronously with setValue, which LiveData allows only on the main thread.
        modeBottomSheetVisible.value = false
    }

    /** A machine's tag tapped with the phone: its name (an NDEF text record) identifies the machine. */
    suspend fun handleNfcIntent(intent: Intent, activity: Activity) {
        @Suppress("DEPRECATION")
        val payload = (intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)?.firstOrNull() as? NdefMessage)?.records?.firstOrNull()?.payload ?: return
        // In the NDEF text record layout, the low six bits of the status byte give the
        // language-code length, and the text follows it. With a status byte of 2, the name starts
        // at index 3 and takes size minus 3 bytes.
        val name = String(payload, 1 + (payload[0].toInt() and 0x3F), payload.size - 1 - (payload[0].toInt() and 0x3F))
        // A name that fails the format check is ignored. Otherwise the address is derived from the
        // name itself, and the start is flagged as an NFC tap.
        if (VmUtil.isBleNameCorrectlyFormatted(name)) startVmConnection(VmUtil.parseVendingMachine(FormatUtil.ble2MACAddress(name), name), true)
    }
}
