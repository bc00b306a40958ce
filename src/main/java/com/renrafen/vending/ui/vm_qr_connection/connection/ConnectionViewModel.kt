/*
 * Drives a connection card through LiveData. A subclass calls showConnecting when it starts, then
 * showConnected or fail depending on the server's answer, and the user ends the session through
 * disconnectClicked or backPressed. These steps share three pieces of state: status, vm and
 * sessionToken. status decides what back does, while vm and sessionToken decide whether
 * disconnecting opens a receipt. Every update uses postValue, so the steps may run off the main
 * thread. Machine type 8 is shown as a fridge and counts as unlocked rather than connected.
 */
package com.renrafen.vending.ui.vm_qr_connection.connection

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.renrafen.vending.R
import com.renrafen.vending.model.FreeVendMode
import com.renrafen.vending.model.ReceiptModel
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.model.VmWayToUse
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.repository.ConnectionRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.base.BaseConnectionViewModel
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.ui.vm_qr_connection.CheckConnectionStatus
import com.renrafen.vending.util.network.models.BaseResponse
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.StartConnectionResponse
import com.renrafen.vending.util.toFormattedAmount
import io.realm.Realm
import retrofit2.HttpException

/** How a machine is named on the connection screen: its kind, the name to show and a description. */
data class VmLabel(@StringRes val title: Int, val nameToShow: String?, @StringRes val description: Int?)

/** The state a connection screen shows: the machine, the session's status, the mode and how to use it, the credit. */
abstract class ConnectionViewModel(
    repository: ConnectionRepository,
    qrCodeRepository: QrCodeRepository
) : BaseConnectionViewModel(repository, qrCodeRepository) {
    val startUnlockSpinner = MutableLiveData<Boolean>()
    val fridgeAlertVisibile = MutableLiveData<Boolean>()
    val unlockAnimationVisibile = MutableLiveData<Boolean>()
    val successAnimationVisible = MutableLiveData<Boolean>()
    val descriptionVisible = MutableLiveData<Boolean>()
    val disconnectVisible = MutableLiveData<Boolean>()
    val selectNewVmVisible = MutableLiveData<Boolean>()
    val closeVisible = MutableLiveData<Boolean>()
    val retryVisible = MutableLiveData<Boolean>()
    /**
     * The card is at 0.5 while connecting and at 1 once connected.
     */
    val cardAlpha = MutableLiveData<Float>()
    val statusText = MutableLiveData<Int>()
    /** The status text and the colour of the card's header. */
    val cardHeaderBackground = MutableLiveData<Pair<Int, Int>>()
    /**
     * Holds a title string and the digits of the machine's BLE name.
     */
    val titleSerialText = MutableLiveData<Pair<Int, String?>>()
    val vmTypeIcon = MutableLiveData<Int>()
    val vmLabel = MutableLiveData<VmLabel>()
    val modeIcon = MutableLiveData<Int>()
    val modeRemoteIcon = MutableLiveData<Pair<Int, String?>>()
    val modeLabel = MutableLiveData<CharSequence>()
    val modeLabelRes = MutableLiveData<Int>()
    val waysToUse = MutableLiveData<List<VmWayToUse>>()
    /**
     * Holds the formatted wallet credit. When the response has no credit, currencyCreditHide fires
     * instead.
     */
    val currencyCredit = MutableLiveData<CharSequence>()
    val currencyCreditHide = MutableLiveData<Event<Unit>>()
    val preAuthAmount = MutableLiveData<CharSequence>()
    val freeVendVisible = MutableLiveData<Boolean>()
    val freeVendLabel = MutableLiveData<Int>()
    val freeVendWalletCreditLabel = MutableLiveData<Double>()
    val freeVendIcon = MutableLiveData<Int>()
    /** An error's description and code. */
    val errorDialog = MutableLiveData<Event<Pair<String?, String?>>>()

    /**
     * Stays Init until showConnecting runs. backPressed reads it to decide whether back ends a
     * session.
     */
    var status: CheckConnectionStatus = CheckConnectionStatus.Init
        private set
    private var vm: VendingMachine? = null
    /**
     * Set only by showConnected. disconnectClicked compares it with the token of the user's last
     * stored session.
     */
    private var sessionToken: Long? = null

    protected fun showConnecting(vm: VendingMachine) {
        this.vm = vm
        status = CheckConnectionStatus.Connecting()
        showStatus(R.string.connection_status_connecting, R.color.connection_status_waiting)
        startUnlockSpinner.postValue(true)
        cardAlpha.postValue(0.5f)
        // Keeps only the digits of bleName, so a name "VM-01A23" shows as "0123".
        titleSerialText.postValue(Pair(R.string.connection_vm_serial_title, vm.bleName.filter { it.isDigit() }))
        vmLabel.postValue(VmLabel(vmTitle(vm.vmType), null, null))
        // Type 8 gets the open-fridge icon, and every other type gets the select-product icon.
        vmTypeIcon.postValue(if (vm.vmType == 8) R.drawable.arg_option_frigo_open else R.drawable.arg_option_select_product)
    }

    /** The session is open in the mode: its steps, the credit or free vends. A fridge is unlocked. */
    protected fun showConnected(vm: VendingMachine, mode: VmMode, response: StartConnectionResponse) {
        sessionToken = response.sessionToken
        // A fridge becomes Unlocked and any other machine becomes Connected. In both states
        // backPressed ends the session.
        status = if (vm.vmType == 8) CheckConnectionStatus.Unlocked() else CheckConnectionStatus.Connected()
        showStatus(if (vm.vmType == 8) R.string.connection_status_unlocked else R.string.connection_status_connected, R.color.connection_status_ok)
        startUnlockSpinner.postValue(false)
        cardAlpha.postValue(1f)
        if (vm.vmType == 8) {
            unlockAnimationVisibile.postValue(true)
            descriptionVisible.postValue(true)
        } else {
            successAnimationVisible.postValue(true)
        }
        modeIcon.postValue(mode.icon)
        modeLabel.postValue(mode.title)
        waysToUse.postValue(repository.vmModeManager.getWayToUseFromMode(vm, mode))
        // A null walletCredit hides the credit through a one-shot Event rather than posting an
        // empty amount.
        response.walletCredit?.let { currencyCredit.postValue(it.toFormattedAmount()) } ?: currencyCreditHide.postValue(Event(Unit))
        freeVendVisible.postValue(mode is FreeVendMode)
        if (mode is FreeVendMode) {
            // freeVendLabel carries the number of free vends, not a string resource.
            freeVendLabel.postValue(mode.count)
            freeVendIcon.postValue(R.drawable.mp_gift_square_icon)
        }
        disconnectVisible.postValue(true)
    }

    protected fun fail(result: ResultWrapper<*>) {
        status = CheckConnectionStatus.ErrorOnConnection
        showStatus(R.string.connection_status_error, R.color.connection_status_ko)
        startUnlockSpinner.postValue(false)
        closeVisible.postValue(true)
        // A Success that still failed yields the server's message and error code, provided the
        // response is a BaseResponse. An Error yields no message and the HTTP status code as text;
        // for example, a 401 gives (null, "401"). Errors that are not HTTP errors give no code at
        // all.
        errorDialog.postValue(Event(when (result) {
            is ResultWrapper.Success -> Pair((result.response as? BaseResponse)?.message, (result.response as? BaseResponse)?.errorCode)
            is ResultWrapper.Error -> Pair(null, (result.error as? HttpException)?.code()?.toString())
        }))
    }

    /**
     * The status line and the card header both receive the same text, so they always show the same
     * status.
     */
    private fun showStatus(@StringRes text: Int, color: Int) {
        statusText.postValue(text)
        cardHeaderBackground.postValue(Pair(text, color))
    }

    /** Ends the session: the receipt of the purchases made in it, or back when there are none. */
    open fun disconnectClicked() {
        status = CheckConnectionStatus.Disconnected
        disconnectVisible.postValue(false)
        // The session counts only if it got a token and the user's last stored transaction carries
        // that same token as a string; for example, token 42 matches "42". use closes the Realm
        // instance afterwards.
        val inSession = sessionToken != null && Realm.getDefaultInstance().use {
            RealmManager.getTransactionOfLastSession(UserDAO.getUserId(), it).lastOrNull()?.sessionToken == sessionToken.toString()
        }
        // Without a matching session no purchases are fetched, and an empty list closes the screen
        // instead of opening a receipt.
        val items = if (inSession) repository.retrieveLastPurchaseList() else emptyList()
        if (items.isEmpty()) closeNavigation.postValue(Event(Unit))
        else receiptNavigation.postValue(Event(ReceiptModel(vm, items)))
    }

    /** Back during a session ends it; otherwise it leaves the screen. */
    fun backPressed() {
        // In the Connecting, error and Disconnected states, back just closes the screen without
        // disconnecting.
        if (status is CheckConnectionStatus.Connected || status is CheckConnectionStatus.Unlocked) disconnectClicked()
        else closeNavigation.postValue(Event(Unit))
    }

    companion object {
        /**
         * SelectVmModeBottomSheet also uses this for its title. Type 8 maps to fridge, 7 to micro
         * market, 6 to recycle, and any other type to vending.
         */
        @StringRes
        fun vmTitle(vmType: Int): Int = when (vmType) {
            8 -> R.string.connection_vm_title_fridge
            7 -> R.string.connection_vm_title_micro_market
            6 -> R.string.vm_type_recycle
            else -> R.string.connection_vm_title_vending
        }
    }
}
