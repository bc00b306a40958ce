package com.renrafen.vending.ui.fridge_reservation.cart

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.manager.CreditCardManager
import com.renrafen.vending.manager.bluetooth.VmModeManager
import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.model.WalletMode
import com.renrafen.vending.model.dto.ShoppingCatalogRetailerDetail
import com.renrafen.vending.model.dto.ShoppingCatalogRetailerProduct
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.activity.CreditRechargeActivity
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationRepository
import com.renrafen.vending.ui.fridge_reservation.model.AllergeneModel
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryTimeSlotListModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeReceiptModel
import com.renrafen.vending.ui.gift_card.models.XpayContabModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.models.AllergeneList
import com.renrafen.vending.util.network.models.FridgeCartCheckoutResponse
import com.renrafen.vending.util.network.models.FridgeCartPaymentMethodsResponse
import com.renrafen.vending.util.network.models.FridgeCartReservationProductListResponse
import com.renrafen.vending.util.network.models.FridgeOfficeCartCheckoutFinalizeResponse
import com.renrafen.vending.util.network.models.FridgeOfficeCartCheckoutResponse
import com.renrafen.vending.util.network.models.FridgeReservationCheckoutFinalizeResponse
import com.renrafen.vending.util.network.models.FridgeReservationProduct
import com.renrafen.vending.util.network.models.FridgeReservationTimeSlotList
import com.renrafen.vending.util.network.models.PaymentMethodResponse
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.UpdateFridgeCartResponse
import io.realm.Realm
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Keeps no cart contents of its own; every result is pushed to the LiveData fields below with
 * postValue, so the suspend methods can post from any coroutine thread without switching to the
 * main thread first.
 */
class CartReservationViewModel @Inject constructor(
    val repository: FridgeReservationRepository,
    val vmModeManager: VmModeManager
) : BaseViewModel() {
    //USE CASES
    val backNavigation: MutableLiveData<Event<Unit>> by lazy { MutableLiveData() }

    /**
     * Set in one place only, to false, by proceedToCheckout, so the payment mode sheet closes
     * before any credit or card check runs.
     */
    val modeBottomSheetVisible: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    val setLayoutInfo: MutableLiveData<Pair<String, String>> by lazy { MutableLiveData() }

    val allergeneFullList: MutableLiveData<List<AllergeneModel?>> by lazy { MutableLiveData() }

    /**
     * Posted by retrieveProducts; the value is null, not an empty list, when the server response
     * has no fridgeProductsList.
     */
    val productList: MutableLiveData<List<FridgeProductModel?>?> by lazy { MutableLiveData() }

    /**
     * Posted by retrieveProducts from fridgeDeliveryTimeSlotList; like productList, it is null
     * when the response omits the list.
     */
    val delivTimeSlot: MutableLiveData<List<DeliveryTimeSlotListModel?>?> by lazy { MutableLiveData() }

    /**
     * Carries the server cart total together with the isModeToShow flag given to the load, so the
     * screen receives both in one update.
     */
    val totalAmount: MutableLiveData<Pair<Double, Boolean>> by lazy { MutableLiveData() }

    /**
     * Receives the new cart total after a cart update whose result is "ok"; nothing is posted when
     * the server sends no total.
     */
    val cartBottomSheet: MutableLiveData<Event<Double>> by lazy { MutableLiveData() }

    /**
     * Receives the cart total truncated to Int when wallet credit is too low, e.g. a total of
     * 12.90 posts 12.
     */
    val callRechargeActivity by lazy { MutableLiveData<Int>() }

    /**
     * Receives the payment modes only when the server offers two or more; the user's pick then
     * comes back through onModeClicked.
     */
    val addVmMode by lazy { MutableLiveData<List<VmMode>>() }

    /**
     * Posted when the chosen credit card mode has no saved card, in place of running checkout.
     */
    val startAddCardProcess by lazy { MutableLiveData<Unit>() }

    /**
     * Receives the total, XPay parameters, chosen mode and timeout when checkout says payment
     * continues in XPay; no receipt is built on that path.
     */
    val xpayContab by lazy { MutableLiveData<Event<XpayContabModel>>() }

    /**
     * Receives the receipt after a completed checkout or a completed XPay finalize.
     */
    val boughtSuccess by lazy { MutableLiveData<Event<FridgeReceiptModel>>() }

    /**
     * A default Channel() has no buffer (rendezvous), so CreditCardManager's send and
     * addCardClick's receive meet one result at a time.
     */
    private val addCardResultChannel = Channel<CreditCardManager.CreditCardResult>()

    val trackGiftCardRedeemed: MutableLiveData<Triple<ShoppingCatalogRetailerDetail, List<ShoppingCatalogRetailerProduct>, String?>> by lazy { MutableLiveData() }

    val openBottomSheetFlow: MutableLiveData<Event<Unit>> by lazy { MutableLiveData() }

    /**
     * Posted with false by the back button of the insufficient-credit dialog in updateFridgeCart.
     */
    val startInitializeFlow: MutableLiveData<Event<Boolean>> by lazy { MutableLiveData() }

    /**
     * Posted by the close button of the offline alert in retrieveProducts, which leaves the screen
     * rather than staying on an empty cart.
     */
    val backHome: MutableLiveData<Event<Unit>> by lazy { MutableLiveData() }

    /**
     * Holds the error code from the card-add flow and the server's raw xPayTimeout as text, or
     * null when the server sent no timeout.
     */
    val xpayError: MutableLiveData<Pair<String, String?>> by lazy { MutableLiveData() }

    /**
     * Filled from the current wallet each time retrieveProducts(activity, ...) passes its network
     * check; it stays empty until then.
     */
    var currentWalletBrand: String = ""
    /*
    PUBLIC API
    */
    suspend fun initialize(activity: Activity, fridgeSerial: String, isModeToShow: Boolean) {
        // The first product load is the only thing initialization does, so a later reload can call
        // retrieveProducts with the same arguments.
        retrieveProducts(activity, fridgeSerial, isModeToShow)
    }

    /**
     * Runs the given call once. On Success it converts products and slots with the repository
     * parsers and posts productList, delivTimeSlot and totalAmount. Error and any other result
     * only hide the loader and show no alert, so the screen keeps what it showed before.
     */
    suspend fun retrieveProducts(apiCall: suspend () -> ResultWrapper<FridgeCartReservationProductListResponse>, isModeToShow: Boolean) {
        showLoading.postValue(Event(true))
        when (val result = apiCall()) {
            is ResultWrapper.Success -> {
                showLoading.postValue(Event(false))

                // The let keeps a missing list as null, and convertProductList is only reached
                // when the server sent a list.
                val productList = result.response.fridgeProductsList?.let { convertProductList(it) }

                this.productList.postValue(productList)

                val delivTimeSlot = result.response.fridgeDeliveryTimeSlotList?.let { convertTimeSlotList(it) }

                this.delivTimeSlot.postValue(delivTimeSlot)

                // E.g. a total of 18.5 with isModeToShow true posts Pair(18.5, true).
                this.totalAmount.postValue(Pair(result.response.fridgeCartTotalAmount, isModeToShow))
            }
            is ResultWrapper.Error ->{
                showLoading.postValue(Event(false))
            }
            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * Checks the network, caches the wallet brand, then picks the product endpoint from the stored
     * reservation mode and hands it to the other overload as a lambda.
     */
    suspend fun retrieveProducts(activity: Activity, fridgeSerial: String, isModeToShow: Boolean) {
        // Offline, the alert's close button posts backHome, and the method returns before it opens
        // Realm or calls the server.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.generic_close,
                        { backHome.postValue(Event(Unit)) }
                    )
                )
            )
            return
        }

        // use closes the Realm instance when the block ends; walletBrand is read inside because a
        // Realm-managed object can't be read once its instance is closed.
        Realm.getDefaultInstance().use {
            val currentWallet = UserWalletDAO.getCurrentWallet(it)
            this.currentWalletBrand = currentWallet.walletBrand
        }

        val fridgeReservationMode = UserWalletDAO.getFridgeReservationMode()
        when {
            // The match ignores case, so "multi_fridge" also picks the multi-fridge call.
            fridgeReservationMode.equals("MULTI_FRIDGE", ignoreCase = true) -> {
                // Passing the call as a lambda makes the request start only inside the other
                // overload, after it has raised the loader.
                retrieveProducts({ wrapApiCall { repository.fetchMultiFridgeProducts(fridgeSerial) } }, isModeToShow)
            }
            fridgeReservationMode.equals("SINGLE_FRIDGE", ignoreCase = true) -> {
                retrieveProducts({ wrapApiCall { repository.fetchSingleFridgeProducts(fridgeSerial) } }, isModeToShow)
            }
            else -> {
                // For an unknown mode, the retry button reruns this whole method in
                // viewModelScope, because a dialog callback is not a suspend context.
                alertDialog.postValue(
                    Event(
                        Alert.Fullscreen(
                            R.string.generic_something_went_wrong_error,
                            R.string.generic_error_retry_no_connection,
                            R.string.generic_close,
                            { backNavigation.postValue(Event(Unit)) },
                            R.string.retry,
                            { viewModelScope.launch { retrieveProducts(activity, fridgeSerial, isModeToShow) } }
                        )
                    )
                )
            }
        }
    }

    /**
     * Compares the result string case-sensitively against "ok", "ko" and "INSUFFICIENT_CREDIT";
     * any other result string only hides the loader. Dialogs here are shown straight on the given
     * activity through AlertDialogManager instead of through alertDialog.
     */
    private suspend fun updateFridgeCart(apiCall: suspend () -> ResultWrapper<UpdateFridgeCartResponse>, activity: Activity) {
        showLoading.postValue(Event(true))

        when (val result = apiCall()) {
            is ResultWrapper.Success -> {
                showLoading.postValue(Event(false))
                when (result.response.result) {
                    "ok" -> {
                        // "ok" without a total posts nothing, so the cart sheet is not refreshed.
                        result.response.fridgeCartTotalAmount?.let {
                            cartBottomSheet.postValue(Event(it))
                        }
                    }

                    "ko" -> {
                        // "ko" without a message shows no dialog at all.
                        result.response.message?.let {
                            // The back button posts backNavigation from a coroutine launched in
                            // viewModelScope.
                            AlertDialogManager.showFullScreenSadDialog(
                                activity = activity,
                                titleRes = R.string.fridge_generic_overlay_error,
                                message = result.response.message,
                                primaryButtonRes = R.string.back_to_prev_page,
                                primaryButtonClick = { viewModelScope.launch { backNavigation.postValue(Event(Unit)) } }
                            )
                        }
                    }

                    "INSUFFICIENT_CREDIT" -> {
                        // The recharge button starts CreditRechargeActivity directly, and the back
                        // button posts startInitializeFlow(false); without a message neither
                        // choice is shown.
                        result.response.message?.let {
                            AlertDialogManager.showNewAlertDialog(
                                activity = activity,
                                alert = Alert.SimpleWithMessage(R.string.fridge_generic_overlay_error,
                                    message = result.response.message,
                                    buttonRes = R.string.credit_recharge,
                                    buttonClick = { activity.startActivity(Intent(activity, CreditRechargeActivity::class.java)) },
                                    secondaryButtonRes = R.string.back_to_prev_page,
                                    secondaryButtonClick = { startInitializeFlow.postValue(Event(false)) }
                                )
                            )
                        }
                    }
                }
            }
            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                // A failed or unknown result gets the generic full-screen error with an empty
                // button callback, so the user stays on the cart.
                showGenericErrorFullScreen { }
            }
            else -> {
                showLoading.postValue(Event(false))
                showGenericErrorFullScreen { }
            }
        }
    }

    /**
     * Sends one product change for the given fridge; the server result is handled by the private
     * overload, which also gets the activity for its dialogs.
     */
    suspend fun updateFridgeCart(activity: Activity, fridgeSerial: String, fridgeProductModel: FridgeProductModel) {
        // Offline, the alert's close button does nothing, so the user stays on the cart and can
        // try the change again.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.generic_close,
                        { })
                )
            )
            return
        }

        showLoading.postValue(Event(true))
        showLoading.postValue(Event(false))

        // The reservation mode is read again on each update, so a change to the stored mode
        // applies to the next call.
        val fridgeReservationMode = UserWalletDAO.getFridgeReservationMode()
        when {
            fridgeReservationMode.equals("MULTI_FRIDGE", ignoreCase = true) -> {
                updateFridgeCart({ wrapApiCall { repository.updateMultiFridgeCart(fridgeSerial, fridgeProductModel) } }, activity)
            }
            fridgeReservationMode.equals("SINGLE_FRIDGE", ignoreCase = true) -> {
                updateFridgeCart({ wrapApiCall { repository.updateSingleFridgeCart(fridgeSerial, fridgeProductModel) } }, activity)
            }
            else -> {
                // For an unknown mode, the retry button reruns this update with the same product
                // model.
                alertDialog.postValue(
                    Event(
                        Alert.Fullscreen(
                            R.string.generic_something_went_wrong_error,
                            R.string.generic_error_retry_no_connection,
                            R.string.generic_close,
                            { backNavigation.postValue(Event(Unit)) },
                            R.string.retry,
                            { viewModelScope.launch { updateFridgeCart(activity, fridgeSerial, fridgeProductModel) } }
                        )
                    )
                )
            }
        }
    }

    /*
    CALLBACK
    */
    fun bottomSheetDismissed() {
    }

    fun backPressed() {
        backNavigation.postValue(Event(Unit))
    }

    /*
    HELPER
    */

    fun getDateString(timestampStart: Long): String {

        // DateFormat.format(Object) takes the Long as epoch milliseconds in the default time zone,
        // e.g. 86400000 formats as "02/01/1970" in a UTC zone.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        return sdf.format(timestampStart)
    }

    fun getHourString(activity: Activity, timestampStart: Long, timestampEnd: Long): String {

        // HH gives 24-hour time, so 13:05 stays "13:05" rather than "01:05".
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())

        val startHour = sdf.format(timestampStart)
        val endHour = sdf.format(timestampEnd)

        val formattedString = activity.getString(R.string.time_slot_sub_label)
        // The time_slot_sub_label resource is filled with the start hour first and the end hour
        // second.
        return String.format(formattedString, startHour, endHour)
    }

    /**
     * Fetches the payment methods available for the cart, then either checks out at once or shows
     * the mode choice.
     */
    suspend fun openModeBottomSheet(activity: Activity, fridgeSerial: String, timeSlotId: Long, totalCreditAmount: Double) {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            // Unlike the other offline alerts, retry is the primary button here and close, which
            // does nothing, is the secondary one.
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.retry,
                        { viewModelScope.launch { openModeBottomSheet(activity, fridgeSerial, timeSlotId, totalCreditAmount) } },
                        R.string.generic_close,
                        { })
                )
            )
            return
        }

        // The total and time slot are only carried through to proceedToCheckout; the payment
        // method request itself sends just the fridge serial.
        val fridgeReservationMode = UserWalletDAO.getFridgeReservationMode()
        when {
            fridgeReservationMode.equals("MULTI_FRIDGE", ignoreCase = true) -> {
                getCartPaymentMethods({ wrapApiCall { repository.fetchMultiFridgePaymentMethods(fridgeSerial) } }, fridgeSerial, activity, totalCreditAmount, timeSlotId)
            }
            fridgeReservationMode.equals("SINGLE_FRIDGE", ignoreCase = true) -> {
                getCartPaymentMethods({ wrapApiCall { repository.fetchSingleFridgePaymentMethods(fridgeSerial) } }, fridgeSerial, activity, totalCreditAmount, timeSlotId)
            }
            else -> {
                alertDialog.postValue(
                    Event(
                        Alert.Fullscreen(
                            R.string.generic_something_went_wrong_error,
                            R.string.generic_error_retry_no_connection,
                            R.string.generic_close,
                            { backNavigation.postValue(Event(Unit)) },
                            R.string.retry,
                            { viewModelScope.launch { openModeBottomSheet(activity, fridgeSerial, timeSlotId, totalCreditAmount) } }
                        )
                    )
                )
            }
        }
    }

    /**
     * Turns the server's payment method list into VmMode values and decides between direct
     * checkout and the mode choice sheet.
     */
    private suspend fun getCartPaymentMethods(
        apiCall: suspend () -> ResultWrapper<FridgeCartPaymentMethodsResponse>,
        fridgeSerial: String, activity: Activity, totalCreditAmount: Double, timeSlotId: Long
    ) {
        showLoading.postValue(Event(true))

        when (val result = apiCall()) {
            is ResultWrapper.Success -> {
                val response = result.response
                showLoading.postValue(Event(false))

                // A missing fridgePaymentMethods gives a null list, which goes to the same branch
                // as an empty one below.
                val paymentMethodModeList = response.fridgePaymentMethods?.let { repository.parsePaymentMethods(it) }

                // The Realm instance stays open for the whole branch, including the checkout call
                // on the single-method path, and is closed after it returns.
                Realm.getDefaultInstance().use { realm ->
                    if (!paymentMethodModeList.isNullOrEmpty()) {
                        // E.g. a list holding only a WalletMode skips the sheet and checks out
                        // with it, using the wallet credit stored in Realm.
                        if (paymentMethodModeList.size == 1) {
                            proceedToCheckout(activity, paymentMethodModeList[0], fridgeSerial, totalCreditAmount, UserWalletDAO.getCurrentWallet(realm).walletCredit, timeSlotId)
                        } else {
                            // Two or more modes go to the screen, and the chosen one returns
                            // through onModeClicked.
                            addVmMode.postValue(paymentMethodModeList)
                        }
                    } else {
                        // With no usable methods, the server message is shown as a notice if there
                        // is one, otherwise the generic error.
                        if (response.message != null) {
                            alertDialog.postValue(Event(Alert.SimpleWithMessage(R.string.notice_dialog_title, response.message)))
                        } else {
                            showGenericErrorAlert()
                        }
                    }
                }
            }
            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                // On Error the user gets the full-screen error; any other result only hides the
                // loader.
                showGenericErrorFullScreen()
            }
            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * Returns false only for a result equal to "ok" ignoring case. Anything else, including a null
     * result, shows an error and returns true so the caller stops. E.g. "KO" with message "x"
     * posts a FullscreenWithMessage showing "x"; "OK" returns false and shows nothing.
     */
    private fun handleResponseError(
        responseResult: String?,
        responseMessage: String?,
        title: Int,
        buttonClick: (() -> Unit)? = null
    ): Boolean {
        if (responseResult.equals("ok", ignoreCase = true)) {
            return false
        }

        if (responseMessage != null) {
            alertDialog.postValue(
                Event(
                    Alert.FullscreenWithMessage(
                        titleRes = title,
                        message = responseMessage,
                        primaryButtonRes = R.string.generic_close,
                        primaryButtonClick = buttonClick
                    )
                )
            )
        } else {
            // Without a server message, the generic full screen gets the same button callback.
            showGenericErrorFullScreen(buttonClick)
        }

        return true
    }

    /**
     * On "ok", one of three paths is taken: an XPay handoff, a welfare-card receipt, or a receipt
     * for any other method that also lowers the local wallet credit when paying by wallet.
     */
    private suspend fun checkOutSingleFridge(
        apiCall: suspend () -> ResultWrapper<FridgeCartCheckoutResponse>,
        activity: Activity,
        modeSelected: VmMode,
        fridgeSerial: String,
        walletCredit: BigDecimal
    ) {
        showLoading.postValue(Event(true))

        when (val result = apiCall()) {
            is ResultWrapper.Success -> {
                val response = result.response

                showLoading.postValue(Event(false))
                when (response.result) {
                    "ok" -> {
                        // On the XPay path no receipt is built here; xpayFinalize builds it later
                        // from the XPay order number.
                        if (response.fridgeOnlinePaymentService == "XPAY") {
                            val xpayContabInfo = XpayContabModel(
                                                    response.fridgeCartTotalAmount,
                                                    response.fridgeXPayParameters,
                                                    modeSelected,
                                                    response.xPayTimeout
                            )

                            xpayContab.postValue(Event(xpayContabInfo))

                        //PAGAMENTO VIA BUONO
                        } else if (response.fridgePaymentMethod?.paymentMethodType == "WELFARE_CARD" &&
                            response.fridgePaymentMethod.paymentMethodCredit != null
                        ) {

                            // On the welfare-card path the local wallet credit is not changed. The
                            // product list and total must be present, or the !! operators throw
                            // NullPointerException.
                            val productList = repository.parseFridgeProductList(response.fridgeProductsList!!)

                            val receiptInfo = FridgeReceiptModel(
                                fridgeWallet = R.string.vm_type_fridge,
                                fridgeSerialNumber = fridgeSerial,
                                vendingMachineWallet = null,
                                vendingMachineSerialNumber = null,
                                fridgeTitle = response.fridgeTitle,
                                modeSelected = modeSelected,
                                vendingMachineTitle =null,
                                productList = productList,
                                totalAmount = response.fridgeCartTotalAmount!!,
                                fridgeProductCategoryColor = response.fridgeProductCategoryColor,
                                fridgeProductCategoryDes = response.fridgeProductCategoryDes,
                                fridgeProductCategoryCod = response.fridgeProductCategoryCod
                            )

                            boughtSuccess.postValue(Event(receiptInfo))
                        } else {
                            // A wallet payment lowers the stored credit by the cart total, e.g.
                            // 20.00 minus 7.50 stores 12.50; a missing total leaves the credit
                            // untouched.
                            if (response.fridgePaymentMethod?.paymentMethodType == "WALLET" &&
                                response.fridgePaymentMethod.paymentMethodCredit != null) {
                                response.fridgeCartTotalAmount?.let {
                                    repository.updateLocalWalletCredit(walletCredit.minus(it))
                                }
                            }

                            // Every other method, e.g. a saved credit card, builds the same
                            // receipt without touching the wallet.
                            val productList = repository.parseFridgeProductList(response.fridgeProductsList!!)

                            val receiptInfo = FridgeReceiptModel(
                                fridgeWallet = R.string.vm_type_fridge,
                                fridgeSerialNumber = fridgeSerial,
                                vendingMachineWallet = null,
                                vendingMachineSerialNumber = null,
                                fridgeTitle = response.fridgeTitle,
                                modeSelected = modeSelected,
                                vendingMachineTitle =null,
                                productList = productList,
                                totalAmount = response.fridgeCartTotalAmount!!,
                                fridgeProductCategoryColor = response.fridgeProductCategoryColor,
                                fridgeProductCategoryDes = response.fridgeProductCategoryDes,
                                fridgeProductCategoryCod = response.fridgeProductCategoryCod
                            )

                            boughtSuccess.postValue(Event(receiptInfo))
                        }
                    }
                    "PRODUCTS_NOT_AVAILABLE", "ko" -> {
                        // Both results show the sad dialog only when a message is present;
                        // otherwise, and for any other result string, the loader is hidden and
                        // nothing else happens.
                        if (response.message != null) {
                            AlertDialogManager.showFullScreenSadDialog(
                                activity = activity,
                                titleRes = R.string.fridge_generic_overlay_error,
                                message = response.message,
                                primaryButtonRes = R.string.back_to_prev_page,
                                primaryButtonClick = { backNavigation.postValue(Event(Unit)) }
                            )
                        }
                    }
                }
            }

            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                // A transport Error shows the generic full-screen error with no button action.
                showGenericErrorAlert()
            }

            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * Multi-fridge checkout, with the same branches as checkOutSingleFridge. The title comes from
     * fridgeOffice and the reservation id is stored.
     */
    private suspend fun checkOutMultiFridge(
        apiCall: suspend () -> ResultWrapper<FridgeOfficeCartCheckoutResponse>,
        modeSelected: VmMode,
        activity: Activity,
        fridgeSerial: String,
        walletCredit: BigDecimal
    ) {
        showLoading.postValue(Event(true))

        when (val result = apiCall()) {
            is ResultWrapper.Success -> {
                val response = result.response

                showLoading.postValue(Event(false))
                when (response.result) {
                    "ok" -> {
                        // XPay hands off exactly as in the single-fridge version, without storing
                        // the reservation id.
                        if (response.fridgeOnlinePaymentService == "XPAY") {
                            val xpayContabInfo = XpayContabModel(
                                response.fridgeCartTotalAmount,
                                response.fridgeXPayParameters,
                                modeSelected,
                                response.xPayTimeout
                            )

                            xpayContab.postValue(Event(xpayContabInfo))

                            //PAGAMENTO VIA BUONO
                        } else if (response.fridgePaymentMethod?.paymentMethodType == "WELFARE_CARD" &&
                            response.fridgePaymentMethod.paymentMethodCredit != null
                        ) {

                            val productList =
                                repository.parseFridgeProductList(response.fridgeProductsList!!)

                            // fridgeOffice must be non-null; the receipt title is officeDes, or
                            // officeCod when officeDes is null.
                            val receiptInfo = FridgeReceiptModel(
                                fridgeWallet = R.string.vm_type_fridge,
                                fridgeSerialNumber = fridgeSerial,
                                vendingMachineWallet = null,
                                vendingMachineSerialNumber = null,
                                fridgeTitle = response.fridgeOffice!!.officeDes
                                    ?: response.fridgeOffice!!.officeCod,
                                modeSelected = modeSelected,
                                vendingMachineTitle = null,
                                productList = productList,
                                totalAmount = response.fridgeCartTotalAmount!!,
                                fridgeProductCategoryColor = response.fridgeProductCategoryColor,
                                fridgeProductCategoryDes = response.fridgeProductCategoryDes,
                                fridgeProductCategoryCod = response.fridgeProductCategoryCod
                            )

                            boughtSuccess.postValue(Event(receiptInfo))
                        } else {
                            if (response.fridgePaymentMethod?.paymentMethodType == "WALLET" &&
                                response.fridgePaymentMethod.paymentMethodCredit != null
                            ) {
                                // Wallet credit is lowered by the cart total here as in the
                                // single-fridge version.
                                response.fridgeCartTotalAmount?.let {
                                    repository.updateLocalWalletCredit(walletCredit.minus(it))
                                }
                            }

                            val productList =
                                repository.parseFridgeProductList(response.fridgeProductsList!!)

                            // E.g. with officeDes null and officeCod set, the title becomes the
                            // office code.
                            val officeDes: String? =
                                if (response.fridgeOffice!!.officeDes != null) {
                                    response.fridgeOffice.officeDes
                                } else {
                                    response.fridgeOffice!!.officeCod
                                }

                            val receiptInfo = FridgeReceiptModel(
                                fridgeWallet = R.string.vm_type_fridge,
                                fridgeSerialNumber = fridgeSerial,
                                vendingMachineWallet = null,
                                vendingMachineSerialNumber = null,
                                fridgeTitle = officeDes,
                                modeSelected = modeSelected,
                                vendingMachineTitle = null,
                                productList = productList,
                                totalAmount = response.fridgeCartTotalAmount!!,
                                fridgeProductCategoryColor = response.fridgeProductCategoryColor,
                                fridgeProductCategoryDes = response.fridgeProductCategoryDes,
                                fridgeProductCategoryCod = response.fridgeProductCategoryCod
                            )
                            // Only multi-fridge checkouts store the reservation id, and only on the
                            // non-XPAY, non-welfare path. XPAY stores it later in
                            // checkoutFinalizeMultiFridge.
                            UserWalletDAO.setFridgeReservationId(response.fridgeReservationId.toString())
                            boughtSuccess.postValue(Event(receiptInfo))
                        }
                    }
                    "PRODUCTS_NOT_AVAILABLE", "ko" -> {
                        // A result without a message shows no dialog, as in the single-fridge
                        // version.
                        if (response.message != null) {
                            AlertDialogManager.showFullScreenSadDialog(
                                activity = activity,
                                titleRes = R.string.fridge_generic_overlay_error,
                                message = response.message,
                                primaryButtonRes = R.string.back_to_prev_page,
                                primaryButtonClick = { backNavigation.postValue(Event(Unit)) }
                            )
                        }
                    }
                }
            }

            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                showGenericErrorAlert()
            }

            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * Three checks run before any request: enough wallet credit, successful transaction recovery
     * for wallet payments, and a saved card for card payments. Each failed check posts its own
     * signal and returns.
     */
    suspend fun proceedToCheckout(activity: Activity, modeSelected: VmMode, fridgeSerial: String, totalCreditAmount: Double, walletCredit: BigDecimal, timeSlotId: Long) {

        // The sheet is closed first, so it stays closed even when a later check stops checkout.
        modeBottomSheetVisible.postValue(false)

        // Only wallet mode checks credit, and the comparison is in Double and strict. E.g. a total
        // of 8.0 against 5.50 shows the alert and its recharge button posts 8, while 5.50 against
        // 5.50 passes.
        if (totalCreditAmount > walletCredit.toDouble() && modeSelected is WalletMode) {
            alertDialog.postValue(Event(Alert.Fullscreen(R.string.interactive_notification_error_title_negative_credit,
                    R.string.not_enough_wallet_credit_message,
                    R.string.credit_recharge, { callRechargeActivity.postValue(totalCreditAmount.toInt()) },
                    R.string.generic_close, { })))

            return
        }

        // For a wallet payment, recoveryTransactions must return true before checkout; false shows
        // the generic error and stops.
        if (modeSelected is WalletMode) {
            val result = repository.recoveryTransactions()
            if (!result) {
                showGenericErrorAlert()
                return
            }
        } else if (modeSelected is CreditCardMode && modeSelected.creditCard == null) {
            startAddCardProcess.postValue(Unit)
            return
        }


        // MULTI_FRIDGE checkouts use the office response (checkOutMultiFridge) and SINGLE_FRIDGE use
        // checkOutSingleFridge. The mode match ignores case, and any other value shows a retryable
        // alert.
        val fridgeReservationMode = UserWalletDAO.getFridgeReservationMode()
        when {
            fridgeReservationMode.equals("MULTI_FRIDGE", ignoreCase = true) -> {
                // checkOutMultiFridge takes modeSelected before activity while checkOutSingleFridge
                // takes activity first. Keep the argument order in sync with each signature.
                checkOutMultiFridge({ repository.checkoutMultiFridge(modeSelected, fridgeSerial, timeSlotId) }, modeSelected, activity, fridgeSerial, walletCredit)
            }
            // The repository checkout calls are passed without wrapApiCall, so the repository
            // methods must return a ResultWrapper themselves.
            fridgeReservationMode.equals("SINGLE_FRIDGE", ignoreCase = true) -> {
                checkOutSingleFridge({ repository.checkoutSingleFridge(modeSelected, fridgeSerial, timeSlotId) }, activity, modeSelected, fridgeSerial, walletCredit)
            }
            else -> {
                // Retry reruns the whole method with the same captured walletCredit, so the credit
                // check uses the value from the first attempt.
                alertDialog.postValue(
                    Event(
                        Alert.Fullscreen(
                            R.string.generic_something_went_wrong_error,
                            R.string.generic_error_retry_no_connection,
                            R.string.generic_close,
                            { backNavigation.postValue(Event(Unit)) },
                            R.string.retry,
                            {
                                viewModelScope.launch {
                                    proceedToCheckout(activity, modeSelected, fridgeSerial, totalCreditAmount, walletCredit, timeSlotId)
                                }
                            }
                        )
                    )
                )
            }
        }
    }

    /**
     * Public shortcut for the generic full-screen error with no button callback.
     */
    fun showGenericErrorAlert() {
        showGenericErrorFullScreen(null)
    }

    /**
     * A result other than "ok" shows the generic error before the receipt is built. On "ok" the
     * product list, payment method, mapped mode and total must be present.
     */
    private suspend fun checkoutFinalizeSingleFridge(apiCall: suspend () -> ResultWrapper<FridgeReservationCheckoutFinalizeResponse>, serialNumber: String) {

        showLoading.postValue(Event(true))

        when (val result = apiCall()) {
            is ResultWrapper.Success -> {
                showLoading.postValue(Event(false))

                val response = result.response
                if (response.result != "ok") {
                    showGenericErrorFullScreen()
                    return
                }
                // The product list is read only after the "ok" check, and a missing list throws
                // NullPointerException.
                val productList = repository.parseFridgeProductList(response.fridgeProductsList!!)

                // Maps the server payment method to a VmMode with the false flag; a null mapping
                // throws at modeInfo!! when the receipt is built.
                val modeInfo = vmModeManager.getOnlinePaymentMethod(response.fridgePaymentMethod!!, false)

                val receiptInfo = FridgeReceiptModel(fridgeWallet = R.string.vm_type_fridge,
                    fridgeSerialNumber = serialNumber,
                    vendingMachineWallet = null,
                    vendingMachineSerialNumber = null,
                    fridgeTitle = response.fridgeTitle,
                    modeSelected = modeInfo!!,
                    vendingMachineTitle =null,
                    productList = productList,
                    totalAmount = response.fridgeCartTotalAmount!!,
                    fridgeProductCategoryColor = response.fridgeProductCategoryColor,
                    fridgeProductCategoryDes = response.fridgeProductCategoryDes,
                    fridgeProductCategoryCod = response.fridgeProductCategoryCod)

                if (response.result == "ok") {
                    boughtSuccess.postValue(Event(receiptInfo))
                } else {
                    showGenericErrorFullScreen()
                }
            }
            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                showGenericErrorFullScreen()
            }
            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * Finalizes an XPay multi-fridge payment. It follows checkoutFinalizeSingleFridge, but takes
     * the receipt title from the office and stores the reservation id once the receipt is built.
     */
    private suspend fun checkoutFinalizeMultiFridge(apiCall: suspend () -> ResultWrapper<FridgeOfficeCartCheckoutFinalizeResponse>, serialNumber: String) {

        showLoading.postValue(Event(true))

        when (val result = apiCall()) {
            is ResultWrapper.Success -> {
                showLoading.postValue(Event(false))

                val response = result.response
                // A result other than "ok" shows the generic error before anything is parsed or
                // stored.
                if (response.result != "ok") {
                    showGenericErrorFullScreen()
                    return
                }

                val productList = repository.parseFridgeProductList(response.fridgeProductsList!!)

                // Copies the office payment method field by field into a PaymentMethodResponse.
                // This lets vmModeManager map it the same way as in checkoutFinalizeSingleFridge.
                val paymentMethodResponse = PaymentMethodResponse(paymentMethodType = response.fridgePaymentMethod.paymentMethodType,
                    paymentMethodIconUrl = response.fridgePaymentMethod.paymentMethodIconUrl,
                    paymentMethodId = response.fridgePaymentMethod.paymentMethodId,
                    paymentMethodIdentifier = response.fridgePaymentMethod.paymentMethodIdentifier,
                    paymentMethodName = response.fridgePaymentMethod.paymentMethodName,
                    paymentMethodCredit = response.fridgePaymentMethod.paymentMethodCredit,
                    fridgeOnlinePaymentService = response.fridgePaymentMethod.fridgeOnlinePaymentService)

                val modeInfo = vmModeManager.getOnlinePaymentMethod(paymentMethodResponse, false)

                // fridgeOffice must be non-null; the title falls back from officeDes to officeCod.
                val officeDes : String? = if(response.fridgeOffice!!.officeDes != null){
                    response.fridgeOffice.officeDes
                }else{
                    response.fridgeOffice!!.officeCod
                }

                val receiptInfo = FridgeReceiptModel(fridgeWallet = R.string.vm_type_fridge,
                    fridgeSerialNumber = serialNumber,
                    vendingMachineWallet = null,
                    vendingMachineSerialNumber = null,
                    fridgeTitle = officeDes,
                    modeSelected = modeInfo!!,
                    vendingMachineTitle =null,
                    productList = productList,
                    totalAmount = response.fridgeCartTotalAmount!!,
                    fridgeProductCategoryColor = response.fridgeProductCategoryColor,
                    fridgeProductCategoryDes = response.fridgeProductCategoryDes,
                    fridgeProductCategoryCod = response.fridgeProductCategoryCod)

                if (response.result == "ok") {
                    // The reservation id is stored just before the receipt is posted;
                    // checkOutMultiFridge does the same on its non-XPay path.
                    UserWalletDAO.setFridgeReservationId(response.fridgeReservationId.toString())
                    boughtSuccess.postValue(Event(receiptInfo))
                } else {
                    showGenericErrorFullScreen()
                }
            }
            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                showGenericErrorFullScreen()
            }
            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * Has no network check and raises no loader of its own; the finalize methods raise it once the
     * mode is known, and the order number comes from the finished XPay payment.
     */
    suspend fun xpayFinalize(
        paymentMethodOrderNumber: String,
        serialNumber: String
    ) {

        val fridgeReservationMode = UserWalletDAO.getFridgeReservationMode()
        when {
            fridgeReservationMode.equals("MULTI_FRIDGE", ignoreCase = true) -> {
                checkoutFinalizeMultiFridge({ wrapApiCall { repository.finalizeMultiFridgeXpay(paymentMethodOrderNumber, serialNumber) } }, serialNumber)
            }
            fridgeReservationMode.equals("SINGLE_FRIDGE", ignoreCase = true) -> {
                checkoutFinalizeSingleFridge({ wrapApiCall { repository.finalizeSingleFridgeXpay(paymentMethodOrderNumber, serialNumber) } }, serialNumber)
            }
            else -> {
                // For an unknown mode, retry reruns the finalize with the same order number and
                // serial.
                alertDialog.postValue(
                    Event(
                        Alert.Fullscreen(
                            R.string.generic_something_went_wrong_error,
                            R.string.generic_error_retry_no_connection,
                            R.string.generic_close,
                            { backNavigation.postValue(Event(Unit)) },
                            R.string.retry,
                            { viewModelScope.launch { xpayFinalize(paymentMethodOrderNumber, serialNumber) } }
                        )
                    )
                )
            }
        }
    }

    /**
     * Registers a new credit card through XPay and finalizes it with the server; checkout is not
     * resumed afterwards.
     */
    suspend fun addCardClick(activity: Activity, serialNumber: String) {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            // This offline alert has only a close button, with no action.
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.generic_close
                    )
                )
            )
            return
        }

        showLoading.postValue(Event(true))

        when (val result = repository.addNewPaymentMethod()) {
            is ResultWrapper.Success -> {
                showLoading.postValue(Event(false))
                val response = result.response

                // The server timeout is multiplied by 60 before it is passed on, e.g. 5 becomes
                // 300; a missing timeout stays null.
                val timeout = response.xPayTimeout?.toInt()?.times(60)

                // A result that is not "ok" has already shown its alert, so the method returns
                // here.
                if (handleResponseError(response.result, response.message, R.string.generic_something_went_wrong_error)) {
                    return
                }

                // Card entry starts only when the service is "XPAY" and all four XPay values are
                // present; any missing value shows the generic error.
                if (response.onlinePaymentService != "XPAY" ||
                    response.xPayApiKey == null ||
                    response.xPaySecretKey == null ||
                    response.xPayOrderNumber == null ||
                    response.xPayContractNumber == null) {
                    showGenericErrorFullScreen()
                } else {
                    // Opens the XPay card entry on the given activity and gives it the channel it
                    // will report back on.
                    CreditCardManager.addXPayCreditCard(
                        response.xPayApiKey,
                        response.xPaySecretKey,
                        response.xPayOrderNumber,
                        response.xPayContractNumber,
                        response.xPayEnabledMop,
                        activity,
                        timeout,
                        addCardResultChannel
                    )

                    // Suspends until CreditCardManager sends a result; the loader was already
                    // hidden, and cancelling the calling coroutine ends the wait with
                    // CancellationException.
                    val cardAddResult = addCardResultChannel.receive()

                    // CardAdded finalizes with codTrans as the order number, and Error posts the
                    // code with the raw server timeout; any other result does nothing.
                    when(cardAddResult) {
                        is CreditCardManager.CreditCardResult.CardAdded -> finalizeAddCard(cardAddResult.codTrans, serialNumber)

                        is CreditCardManager.CreditCardResult.Error -> xpayError.postValue(Pair(cardAddResult.errorCode, response.xPayTimeout?.toString()))

                        else -> {}
                    }
                }
            }
            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                showGenericErrorFullScreen()
            }
            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * These three converters only delegate to the repository parsers and do no filtering or
     * sorting of their own.
     */
    fun convertProductList(fridgeProduct: List<FridgeReservationProduct>): List<FridgeProductModel> = repository.parseFridgeProductList(fridgeProduct)

    fun convertTimeSlotList(timeslot: List<FridgeReservationTimeSlotList>): List<DeliveryTimeSlotListModel> = repository.parseSlotItemList(timeslot)

    fun convertAllergeneFullList(allergeneList: List<AllergeneList>): List<AllergeneModel> = repository.parseAllergeneList(allergeneList)

    /**
     * Confirms the newly added card with the server, using the transaction code from XPay as the
     * order number.
     */
    private suspend fun finalizeAddCard(orderNumber: String, serialNumber: String) {

        showLoading.postValue(Event(true))

        when (val result = repository.finalizeAddPaymentMethod(orderNumber)) {
            is ResultWrapper.Success -> {
                showLoading.postValue(Event(false))

                val response = result.response

                // A rejected finalize shows the server message or the generic error, and no
                // success animation.
                if (handleResponseError(response.result, response.message, R.string.generic_something_went_wrong_error)) {
                    return
                }

                // On success an animated confirmation is posted whose close button has no action.
                alertDialog.postValue(Event(Alert.Animated(R.string.add_payment_method_success_title,
                    R.string.add_payment_method_success_message,
                    R.raw.confirm_dark,
                    R.string.generic_close,
                    null)))
            }
            is ResultWrapper.Error -> {
                showLoading.postValue(Event(false))
                showGenericErrorFullScreen()
            }
            else -> showLoading.postValue(Event(false))
        }
    }

    /**
     * Reads the current wallet credit fresh from Realm at the moment of the tap, so a recharge
     * made after the sheet opened is counted; the instance stays open until checkout returns.
     */
    suspend fun onModeClicked(activity: Activity, mode: VmMode, fridgeSerial: String, slotId: Long, totalCreditAmount: Double) {
        Realm.getDefaultInstance().use {
            val currentWallet = UserWalletDAO.getCurrentWallet(it)
            proceedToCheckout(activity, mode, fridgeSerial, totalCreditAmount, currentWallet.walletCredit, slotId)
        }
    }
}
