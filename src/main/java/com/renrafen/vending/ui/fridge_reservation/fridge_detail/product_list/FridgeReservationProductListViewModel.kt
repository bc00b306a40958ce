/*
 * Loads one fridge's products and keeps the full list in memory. The category filters and the list
 * shown are both derived from it. initialize must run first: it stores the serial used later by
 * cancelCart, checks the connection, fetches, and publishes the title, allergens, filters,
 * products and cart total. Cart updates and cancellation call the repository with the same mode
 * flag, which is read from wallet storage on each access. Refusals and failures ask the screen to
 * reload through startInitializeFlow. Everything is published with postValue, so these suspend
 * functions may run off the main thread.
 */
package com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.renrafen.vending.R
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.fridge.models.filter.FilterModel
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationRepository
import com.renrafen.vending.ui.fridge_reservation.model.AllergeneModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.models.ResultWrapper
import javax.inject.Inject

/** A fridge's products, filtered by category, and the user's cart total for that fridge. */
class FridgeReservationProductListViewModel @Inject constructor(private val repository: FridgeReservationRepository) : BaseViewModel() {
    /**
     * Title and subtitle of the fridge header.
     */
    val setLayoutInfo = MutableLiveData<Pair<String, String>>()
    val products = MutableLiveData<Event<List<FridgeProductModel>>>()
    val allergeneFullList = MutableLiveData<List<AllergeneModel>>()
    val backNavigation = MutableLiveData<Event<Unit>>()
    val startInitializeFlow = MutableLiveData<Event<Boolean>>()
    val backHome = MutableLiveData<Event<Unit>>()
    val cartBottomSheet = MutableLiveData<Event<Double>>()
    val filters = MutableLiveData<Event<List<FilterModel>>>()
    val emptyVisible = MutableLiveData<Boolean>()

    /**
     * Every filter derives from this list, and it is replaced only by a successful initialize.
     */
    private var allProducts = listOf<FridgeProductModel>()
    /**
     * Empty until initialize runs, so an earlier cancelCart would send an empty serial.
     */
    private var serial = ""
    /**
     * Read on each access and compared without regard to case.
     */
    private val multi get() = UserWalletDAO.getFridgeReservationMode().equals("MULTI_FRIDGE", true)

    suspend fun initialize(fridgeSerial: String) {
        // The serial is stored before the connection check, so it is set even when offline.
        serial = fridgeSerial
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            // Offline, no request is made, and the alert's button sends the user home.
            alertDialog.postValue(Event(Alert.Fullscreen(R.string.generic_something_went_wrong_error, R.string.generic_error_retry_no_connection,
                R.string.generic_close, { backHome.postValue(Event(Unit)) })))
            return
        }
        // The loader covers only the fetch, and it is hidden before the result is examined.
        showLoading.postValue(Event(true))
        val result = repository.fetchFridgeProducts(multi, fridgeSerial)
        showLoading.postValue(Event(false))
        when (result) {
            is ResultWrapper.Success -> with(result.response) {
                // A missing title falls back to the serial, and a missing subtitle to empty text.
                setLayoutInfo.postValue(Pair(fridgeTitle ?: fridgeSerial, fridgeSubtitle ?: ""))
                allProducts = repository.parseFridgeProductList(fridgeProductsList.orEmpty())
                allergeneFullList.postValue(repository.parseAllergeneList(fridgeAllergeneList.orEmpty()))
                // "ALL" comes first and is preselected. distinctBy keeps the first product of each
                // category, so categories A, B, A give the filters ALL, A, B. Products without a
                // category code share one filter with a null code.
                filters.postValue(Event(listOf(FilterModel("ALL", null, null, true)) +
                    allProducts.distinctBy { it.categoryCod }.map { FilterModel(it.categoryCod, it.categoryDes, null) }))
                show(allProducts)
                cartBottomSheet.postValue(Event(fridgeCartTotalAmount))
            }
            is ResultWrapper.Error -> showGenericErrorFullScreen { backNavigation.postValue(Event(Unit)) }
        }
    }

    /** Shows the products of the chosen categories; none or "ALL" shows them all. */
    fun handleFilterClick(categories: List<String>, clicked: String) =
        show(if (categories.isEmpty() || "ALL" in categories) allProducts else allProducts.filter { it.categoryCod in categories })

    private fun show(list: List<FridgeProductModel>) {
        // Posts a new list each time, so the screen never holds this model's own list.
        products.postValue(Event(ArrayList(list)))
        // True when the chosen categories match no product.
        emptyVisible.postValue(list.isEmpty())
    }

    /** Sets the product's cart line to its quantity; a refusal reloads the products. */
    suspend fun updateFridgeCart(activity: Activity, fridgeSerial: String, product: FridgeProductModel) {
        // The product carries the new quantity the screen already set.
        when (val result = repository.updateCart(multi, fridgeSerial, product)) {
            is ResultWrapper.Success -> with(result.response) {
                // Only the exact result "ok" counts as success, and a missing total is shown as
                // 0.0. Any other result shows the server's message, and its button triggers a
                // reload to undo the screen's change.
                if (this.result == "ok") cartBottomSheet.postValue(Event(fridgeCartTotalAmount ?: 0.0))
                else alertDialog.postValue(Event(Alert.SimpleWithMessage(R.string.fridge_generic_overlay_error, message ?: "",
                    buttonClick = { startInitializeFlow.postValue(Event(true)) })))
            }
            is ResultWrapper.Error -> showGenericErrorAlert { startInitializeFlow.postValue(Event(true)) }
        }
    }

    suspend fun cancelCart() {
        // A successful cancel reloads the product list.
        when (repository.cancelCart(multi, serial)) {
            is ResultWrapper.Success -> startInitializeFlow.postValue(Event(true))
            is ResultWrapper.Error -> showGenericErrorAlert()
        }
    }
}
