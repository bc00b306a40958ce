/*
 * Backs a product list screen for two flows: a fridge tied to a VendingMachine and a shopping
 * cart, and a micro market identified by a ServiceDataModel. init or initMK loads products through
 * MicroMarketRepository into a private list, and queries sent to searchChannel filter that list
 * into LiveData for the view. Item clicks toggle an accordion-style expanded state. The add clicks
 * send a product's new quantity to the server, then navigate back or show an alert. Whether init
 * has set vm decides which list searches act on, and the fridge calls need init to have run first.
 */
package com.renrafen.vending.ui.micro_market.product_list

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.manager.bluetooth.BleSessionManager
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.repository.MicroMarketRepository
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.micro_market.models.FridgeProduct
import com.renrafen.vending.ui.micro_market.new_mk_models.MicroMarketShoppingCartDetailModel
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor.Network
import com.renrafen.vending.util.network.models.ResultWrapper
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

/**
 * Loading, alerts and network results go through members inherited from BaseViewModel:
 * showLoading, alertDialog, noConnection, showGenericErrorAlert and wrapApiCall.
 */
class MicroMarketProductsViewModel @Inject constructor(
    private val bleSessionManager: BleSessionManager,
    private val bluetoothAdapter: BluetoothAdapter?,
    private val repository: MicroMarketRepository
) : BaseViewModel() {

    companion object {
        /**
         * Queries shorter than this show the whole list, so "ab" shows everything while "abc"
         * filters.
         */
        private const val MIN_SEARCH_LENGTH = 3
    }

    /**
     * Unlimited capacity means sending a query never suspends, and the collector started in init
     * takes queries in the order they were sent.
     */
    val searchChannel = Channel<String>(Channel.UNLIMITED)
    /**
     * Only init sets this, and once set it stays set. After that, every later query filters the
     * fridge list, and barcodeClicked can read it.
     */
    private lateinit var vm: VendingMachine
    /**
     * Starts at 0 and is set by init and initMK. It is replaced by the cart id the server returns
     * after a fridge quantity update.
     */
    private var currentShoppingCartId = 0

    val backNavigation by lazy { MutableLiveData<Event<Unit>>() }
    val backHomeNavigation by lazy { MutableLiveData<Event<Unit>>() }
    val clearSearch by lazy { MutableLiveData<Event<Unit>>() }

    /**
     * Each LiveData is created on first access. The single-item ones are set by the click handlers
     * so the view can redraw one row.
     */
    val productItems by lazy { MutableLiveData<List<FridgeProduct>>() }
    val mkProductItems by lazy { MutableLiveData<List<MicroMarketShoppingCartDetailModel>>() }
    val updateProductItem by lazy { MutableLiveData<FridgeProduct>() }
    val updateMKProductItem by lazy { MutableLiveData<MicroMarketShoppingCartDetailModel>() }
    val emptyVisible by lazy { MutableLiveData<Boolean>() }
    val scanProductNavigation by lazy { MutableLiveData<Event<Pair<Int, VendingMachine>>>() }
    val scanMkProductNavigation by lazy { MutableLiveData<Event<Pair<Int, ServiceDataModel>>>() }

    /**
     * Full unfiltered lists used as the source for every search. They are refilled in place and
     * never replaced.
     */
    private val productsList = mutableListOf<FridgeProduct>()
    private val mkProductsList = mutableListOf<MicroMarketShoppingCartDetailModel>()
    /**
     * Latest query from searchChannel. A reload runs the current query again until the view sends
     * a new one.
     */
    private var nameFilter = ""


    /**
     * Every query refreshes the list of the flow in use (the fridge one once init has run).
     */
    init {
        viewModelScope.launch {
            searchChannel.consumeAsFlow().collect {
                nameFilter = it
                if (::vm.isInitialized) updateItems() else updateMKItems()
            }
        }
    }

    fun backPressed() {
        backNavigation.postValue(Event(Unit))
    }

    private fun updateItems() {
        // With no filter, the backing list itself is posted, so later clear and addAll calls on
        // productsList change the same instance observers hold. Matching ignores case, so "COLA"
        // matches "Cola Zero".
        val filteredList = if (nameFilter.isEmpty() || nameFilter.length < MIN_SEARCH_LENGTH) {
            productsList
        } else {
            productsList.filter {
                it.name.contains(nameFilter, true)
            }
        }
        productItems.postValue(filteredList)
        // The empty flag follows the filtered result, so a query with no matches shows the empty
        // state even when products exist.
        emptyVisible.postValue(filteredList.isEmpty())
    }

    private fun updateMKItems() {
        // Uses the same three-character rule as updateItems, but matches on microMarketProdDes.
        val filteredList = if (nameFilter.isEmpty() || nameFilter.length < MIN_SEARCH_LENGTH) {
            mkProductsList
        } else {
            mkProductsList.filter {
                // Once filtering applies, a product without a description never matches.
                it.microMarketProdDes?.contains(nameFilter, true) == true
            }
        }
        this.mkProductItems.postValue(filteredList)
        emptyVisible.postValue(filteredList.isEmpty())
    }

    /**
     * Sets vm and the cart id before the connectivity check, so even an offline call switches
     * searches to the fridge list. When offline, it posts to noConnection a pair whose first
     * action finishes the activity and whose second runs init again in viewModelScope.
     */
    suspend fun init(activity: Activity, vm: VendingMachine, cartId: Int) {
        this.vm = vm
        this.currentShoppingCartId = cartId
        clearSearch.postValue(Event(Unit))
        if (!Network.isConnected()) {
            this.noConnection.postValue(
                Pair(
                    { activity.finish() },
                    { viewModelScope.launch { init(activity, vm, cartId) } }
                )
            )
            return
        }
        // Waits 200 ms, then shows loading only around the repository call.
        delay(200)
        showLoading.postValue(Event(true))
        val result = wrapApiCall { repository.getFridgeProductList(vm, cartId) }
        showLoading.postValue(Event(false))
        // A success replaces the whole list and runs the current nameFilter again. An error shows
        // the generic alert, whose action posts backNavigation.
        when (result) {
            is ResultWrapper.Success -> {
                val parsedProducts = repository.parseProductList(result.response.fridgeProductsList)
                productsList.apply {
                    clear()
                    addAll(parsedProducts)
                }
                updateItems()
            }
            is ResultWrapper.Error -> {
                showGenericErrorAlert { backNavigation.postValue(Event(Unit)) }
            }
        }
    }

    /**
     * Unlike init, it leaves vm unset, so queries keep filtering the micro market list, and the
     * offline pair's first action does nothing. microMarketSerialNumber must be non-null, because
     * the !! throws otherwise.
     */
    suspend fun initMK(serviceData: ServiceDataModel, cartId: Int) {
        this.currentShoppingCartId = cartId
        clearSearch.postValue(Event(Unit))
        if (!Network.isConnected()) {
            this.noConnection.postValue(
                Pair(
                    {  },
                    { viewModelScope.launch { initMK(serviceData, cartId) } }
                )
            )
            return
        }
        delay(200)
        showLoading.postValue(Event(true))
        val result = wrapApiCall { repository.getMicroMarketProductList(serviceData.microMarketSerialNumber!!) }
        showLoading.postValue(Event(false))
        when (result) {
            is ResultWrapper.Success -> {
                // If the server sends a null product list, mkProductsList is left empty and the
                // empty state shows.
                val parsedProducts = result.response.microMarketProductsList?.let { repository.parseMKProductList(it) }
                mkProductsList.apply {
                    clear()
                    parsedProducts?.let { addAll(it.toList()) }
                }
                updateMKItems()
            }
            is ResultWrapper.Error -> {
                showGenericErrorAlert { backNavigation.postValue(Event(Unit)) }
            }
        }
    }

    /**
     * Needs vm to have been set by init, because the repository call reads it. When offline, the
     * alert's retry action calls this method again in viewModelScope.
     */
    private suspend fun updateProductQuantity(fridgeProduct: FridgeProduct) {
        if (!Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.retry,
                        { viewModelScope.launch { updateProductQuantity(fridgeProduct) } },
                        R.string.generic_close,
                        null
                    )
                )
            )
            return
        }

        // The server receives the total, not the increment. For example, initialQuantity 2 and
        // quantity 1 send 3, and the product keeps 3 afterwards unless the server answers with a
        // message or the call fails.
        fridgeProduct.quantity = fridgeProduct.initialQuantity + fridgeProduct.quantity

        showLoading.postValue(Event(true))
        val result = wrapApiCall { repository.updateProductOnCart(vm, currentShoppingCartId, fridgeProduct) }
        showLoading.postValue(Event(false))
        when (result) {
            is ResultWrapper.Success -> {
                with(result.response) {
                    when {
                        // When the server answers with a message, the increment is restored and an
                        // alert is shown whose action posts backHomeNavigation.
                        message != null -> {
                            fridgeProduct.quantity = fridgeProduct.quantity - fridgeProduct.initialQuantity
                            alertDialog.postValue(
                                Event(
                                    Alert.SimpleWithMessage(
                                        R.string.generic_info_title,
                                        message,
                                        R.string.connect_vm_disconnect_button, { backHomeNavigation.postValue(Event(Unit)) },
                                        R.string.generic_close,
                                        null
                                    )
                                )
                            )
                        }
                        else -> {
                            // With no message, the returned cart id becomes current and the screen
                            // goes back. If that id is null, neither happens and the product keeps
                            // the summed quantity.
                            shoppingCartId?.let {
                                currentShoppingCartId = it
                                backNavigation.postValue(Event(Unit))
                            }
                        }
                    }
                }
            }
            is ResultWrapper.Error -> {
                // Undoing the sum lets a retry add the increment to initialQuantity again. Without
                // this step, initialQuantity 2 and a stored total of 3 would send 2 + 3 = 5
                // instead of 3.
                fridgeProduct.quantity = fridgeProduct.quantity - fridgeProduct.initialQuantity
                showGenericErrorAlert()
            }
        }
    }



    /**
     * Follows the same sum-then-undo scheme as updateProductQuantity, but on
     * microMarketProdQuantity. It sends serviceData instead of vm and a cart id, and a success
     * without a message only goes back.
     */
    private suspend fun updateMKProductQuantity(serviceData: ServiceDataModel,
                                                mkProduct: MicroMarketShoppingCartDetailModel) {
        if (!Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.retry,
                        { viewModelScope.launch { updateMKProductQuantity(serviceData, mkProduct) } },
                        R.string.generic_close,
                        null
                    )
                )
            )
            return
        }

        mkProduct.microMarketProdQuantity = mkProduct.initialQuantity + mkProduct.microMarketProdQuantity

        showLoading.postValue(Event(true))
        val result = wrapApiCall { repository.updateMKProductOnCart(serviceData, mkProduct) }
        showLoading.postValue(Event(false))
        when (result) {
            is ResultWrapper.Success -> {
                with(result.response) {
                    when {
                        message != null -> {
                            alertDialog.postValue(
                                Event(
                                    Alert.SimpleWithMessage(
                                        R.string.generic_info_title,
                                        message,
                                        R.string.generic_close,
                                        null
                                    )
                                )
                            )
                            // Undoes the sum so the product holds the increment again (3 - 2 = 1).
                            // This happens when the server answers with a message or the call fails.
                            mkProduct.microMarketProdQuantity = (mkProduct.microMarketProdQuantity - mkProduct.initialQuantity)
                        }
                        else -> {
                            backNavigation.postValue(Event(Unit))

                        }
                    }
                }
            }
            is ResultWrapper.Error -> {
                mkProduct.microMarketProdQuantity = (mkProduct.microMarketProdQuantity - mkProduct.initialQuantity)
                showGenericErrorAlert()
            }
        }
    }


    /**
     * Reads vm, so calling it before init throws UninitializedPropertyAccessException.
     */
    fun barcodeClicked() {
        scanProductNavigation.postValue(Event(Pair(currentShoppingCartId, vm)))
    }

    /**
     * Always pairs 0 with the service data, not currentShoppingCartId.
     */
    fun mkBarcodeClicked(serviceData: ServiceDataModel) {
        scanMkProductNavigation.postValue(Event(Pair(0, serviceData)))
    }

    /**
     * Keeps at most one fridge item expanded. Clicking an open item closes it. Clicking a closed
     * one first closes every open item and posts each so its row redraws, then opens the clicked
     * one. It assigns value directly, so it must run on the main thread.
     */
    fun productItemClick(fridgeProduct: FridgeProduct) {
        when {
            fridgeProduct.expanded -> {
                fridgeProduct.expanded = false
            }
            else -> {
                productsList.filter { it.expanded }.forEach {
                    it.expanded = false
                    updateProductItem.value = it
                }
                fridgeProduct.expanded = true
            }
        }
        updateProductItem.value = fridgeProduct
    }
    /**
     * Applies the same accordion rule to micro market items, through updateMKProductItem.
     */
    fun productMKItemClick(mkProduct: MicroMarketShoppingCartDetailModel) {
        when {
            mkProduct.expanded -> {
                mkProduct.expanded = false
            }
            else -> {
                mkProductsList.filter { it.expanded }.forEach {
                    it.expanded = false
                    updateMKProductItem.value = it
                }
                mkProduct.expanded = true
            }
        }
        updateMKProductItem.value=(mkProduct)
    }





    /**
     * Checks connectivity here and again inside updateProductQuantity. The retry action here calls
     * updateProductQuantity directly.
     */
    suspend fun productAddClick(fridgeProduct: FridgeProduct) {
        if (!Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.retry,
                        { viewModelScope.launch { updateProductQuantity(fridgeProduct) } },
                        R.string.generic_close,
                        null
                    )
                )
            )
            return
        }
        updateProductQuantity(fridgeProduct)
    }


    /**
     * Only asks bleSessionManager to disconnect the GATT server.
     */
    fun disconnectBleDevice(disconnectionCause: String) {
        bleSessionManager.disconnectGattServer()
    }


    /**
     * Follows the same check-then-delegate pattern as productAddClick, for the micro market flow.
     */
    suspend fun productMKAddClick(serviceData: ServiceDataModel, mkProduct: MicroMarketShoppingCartDetailModel) {
        if (!Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.retry,
                        { viewModelScope.launch { updateMKProductQuantity(serviceData, mkProduct) } },
                        R.string.generic_close,
                        null
                    )
                )
            )
            return
        }
        updateMKProductQuantity(serviceData, mkProduct)
    }

    /**
     * Posts the same backNavigation event as backPressed.
     */
    fun closeClick() {
        backNavigation.postValue(Event(Unit))
    }


}
