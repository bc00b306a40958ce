/*
 * Decides what the fridge reservation screen shows and loads it: either the user's existing
 * reservations or a list of delivery points grouped under headers. initialize drives the flow.
 * Unless fromAddFridge is set, it first fetches reservations into orderList. Otherwise, or when
 * there are none, it reads the stored reservation mode and calls the single-fridge or the
 * multi-fridge loader. Each loader checks connectivity, wraps the repository call between
 * showLoading events, and posts either a grouped list to deliveryList or a full-screen alert
 * through the alertDialog LiveData from the base class. The functions are suspend functions, and
 * the retry buttons start them again in viewModelScope.
 */
package com.renrafen.vending.ui.fridge_reservation.delivery_points

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationRepository
import com.renrafen.vending.ui.fridge_reservation.model.BaseDeliveryPointModel
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryHeaderModel
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryPointModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeReservationItemModel
import com.renrafen.vending.ui.fridge_reservation.model.UserOfficesModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.models.ResultWrapper
import io.realm.Realm
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Gets its repository by injection; the repository makes the network calls and also turns the raw
 * responses into model lists.
 */
class DeliveryPointsViewModel @Inject constructor(private val repository: FridgeReservationRepository) : BaseViewModel() {
    val backNavigation: MutableLiveData<Event<Unit>> by lazy { MutableLiveData() }
    val showNoContent: MutableLiveData<Unit> by lazy { MutableLiveData() }
    val deliveryList: MutableLiveData<List<BaseDeliveryPointModel>> by lazy { MutableLiveData() }
    val setDelieveryPointLayoutInfo: MutableLiveData<Event<Int>> by lazy { MutableLiveData() }
    val setOrderLayoutInfo: MutableLiveData<Event<Int>> by lazy { MutableLiveData() }
    val ordersList: MutableLiveData<Event<List<FridgeReservationItemModel>>> by lazy { MutableLiveData() }
    val backHome: MutableLiveData<Event<Unit>> by lazy { MutableLiveData() }
    /**
     * Written only when retrieveOrders gets a Success response; it is null if the repository's
     * parser returns null.
     */
    var orderList: MutableList<FridgeReservationItemModel>? = null
    /**
     * Refreshed from the current wallet in a Realm block before each delivery-point or office
     * request; retrieveDeliveryPoint sends it as the brand argument of getFridgeList.
     */
    var currentWalletBrand = ""

    /**
     * With fromAddFridge true the order lookup is skipped and the delivery-point list is always
     * loaded. With false, orders are fetched first. If that fetch fails or finds nothing,
     * orderList stays null or empty and the mode-based loading below runs.
     */
    suspend fun initialize(fromAddFridge: Boolean) {
        if (!fromAddFridge) {
            retrieveOrders()
            // Existing orders take precedence over the delivery point selection
            if (!orderList.isNullOrEmpty()) {
                // The two layout events always carry opposite values: one panel gets VISIBLE
                // while the other gets GONE.
                setDelieveryPointLayoutInfo.postValue(Event(View.GONE))
                setOrderLayoutInfo.postValue(Event(View.VISIBLE))
                // The non-null assertion holds here because the isNullOrEmpty check above has just
                // passed.
                ordersList.postValue(Event(orderList!!))
                return
            }
            // Realm.use closes the default instance when the block ends, even if the block throws.
            Realm.getDefaultInstance().use {
                // The mode is lowercased, so "MULTI_FRIDGE" and "multi_fridge" both match. A null
                // or unknown mode posts the mode error alert, and the layout events after the when
                // are still posted.
                when (UserWalletDAO.getFridgeReservationMode()?.lowercase()) {
                    "multi_fridge" -> retrieveDeliveryPointDistinctByCity()
                    "single_fridge" -> retrieveDeliveryPoint()
                    else -> alertDialog.postValue(
                        Event(
                            createReservationModeError(fromAddFridge)
                        )
                    )
                }
                setDelieveryPointLayoutInfo.postValue(Event(View.VISIBLE))
                setOrderLayoutInfo.postValue(Event(View.GONE))
            }
        } else {
            // Same mode dispatch as above, without the order lookup and outside a Realm block.
            when (UserWalletDAO.getFridgeReservationMode()?.lowercase()) {
                "multi_fridge" -> retrieveDeliveryPointDistinctByCity()
                "single_fridge" -> retrieveDeliveryPoint()
                else -> alertDialog.postValue(
                    Event(
                        createReservationModeError(fromAddFridge)
                    )
                )
            }

            setDelieveryPointLayoutInfo.postValue(Event(View.VISIBLE))
            setOrderLayoutInfo.postValue(Event(View.GONE))
        }
    }

    /**
     * Close sends the user home through backHome. Retry relaunches the whole of initialize with
     * the same flag, so with false it fetches orders again before the delivery points.
     */
    private fun createReservationModeError(fromAddFridge: Boolean): Alert.Fullscreen {
        return Alert.Fullscreen(
            titleRes = R.string.generic_something_went_wrong_error,
            messageRes = R.string.generic_error_retry_no_connection,
            primaryButtonRes = R.string.generic_close,
            primaryButtonClick = {
                backHome.postValue(Event(Unit))
            },
            secondaryButtonRes = R.string.retry,
            secondaryButtonClick = {
                viewModelScope.launch { initialize(fromAddFridge) }
            }
        )
    }

    /**
     * On success it only fills orderList and posts nothing else, so initialize decides the layout
     * from that field after the call returns.
     */
    private suspend fun retrieveOrders() {
        // When offline it posts an alert whose only button posts backHome, and returns without
        // touching orderList or the loading indicator.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        messageRes = R.string.generic_error_retry_no_connection,
                        titleRes = R.string.generic_something_went_wrong_error,
                        primaryButtonRes = R.string.generic_close,
                        primaryButtonClick = {
                            backHome.postValue(
                                Event(
                                    Unit
                                )
                            )
                        }
                    )
                ))
            return
        }
        showLoading.postValue(Event(true))
        val result = wrapApiCall {
            repository.getFridgeReservationList()
        }
        showLoading.postValue(Event(false))
        when (result) {
            is ResultWrapper.Success -> {
                val fridgeReservationsList = result.response.fridgeReservationsList
                // The safe call leaves orderList null when the parser returns null, which
                // initialize treats the same as an empty list.
                orderList = repository.parseFridgeReservationList(fridgeReservationsList)?.toMutableList()
            }
            is ResultWrapper.Error -> {
                // Error and any other wrapper type show the generic full-screen error; orderList
                // keeps the value it had before.
                showGenericErrorFullScreen {}
            }
            else -> {
                showGenericErrorFullScreen {}
            }
        }
    }

    /**
     * Loader for single_fridge mode: one request for the user's fridges, filtered by wallet brand,
     * whose result is grouped by office.
     */
    suspend fun retrieveDeliveryPoint() {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        messageRes = R.string.generic_error_retry_no_connection,
                        titleRes = R.string.generic_something_went_wrong_error,
                        primaryButtonRes = R.string.generic_close,
                        primaryButtonClick = {
                            backHome.postValue(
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
        Realm.getDefaultInstance().use {
            // getCurrentWallet takes the open instance, so the brand is read before the instance
            // is closed.
            currentWalletBrand = UserWalletDAO.getCurrentWallet(it).walletBrand
        }

        showLoading.postValue(Event(true))

        val result = wrapApiCall {
            repository.getFridgeList(UserDAO.getUserId(), currentWalletBrand)
        }

        showLoading.postValue(Event(false))

        when (result) {
            is ResultWrapper.Success -> {
                // Only result "ok" with a blank message and a non-null fridgeList posts a list.
                // Every other combination, including an unknown result string, posts nothing and
                // leaves deliveryList unchanged.
                result.response.let { response ->
                    when (response.result) {
                        "ok" -> {
                            // The list is posted only for result "ok" with a null or empty
                            // message; "ko" with a message shows the generic error.
                            if (!response.message.isNullOrEmpty()) {
                            } else {
                                response.fridgeList?.let {
                                    val list = createFullDeliveryForList(repository.parseFridgeList(it))
                                    deliveryList.postValue(list)
                                }
                            }
                        }
                        "ko" -> {
                            if (!response.message.isNullOrEmpty()) {
                                showGenericErrorFullScreen {}
                            }
                        }
                    }
                }
            }
            is ResultWrapper.Error -> {
                // In this alert retry is the primary button and close the secondary one, the
                // reverse of the mode error alert. Retry reruns only this loader, not initialize,
                // and close goes through backPressed.
                alertDialog.postValue(
                    Event(
                        Alert.Fullscreen(
                            messageRes = R.string.generic_error_retry_no_connection,
                            titleRes = R.string.generic_something_went_wrong_error,
                            primaryButtonRes = R.string.retry,
                            primaryButtonClick = {
                                viewModelScope.launch { retrieveDeliveryPoint() }
                            },
                            secondaryButtonRes = R.string.generic_close,
                            secondaryButtonClick = {
                                backPressed()
                            }
                        )
                    )
                )
            }
            else -> {
                // Reached by ResultWrapper types other than Success and Error.
                showGenericErrorFullScreen {}
            }
        }
    }

    /**
     * Loader for multi_fridge mode: fetches the user's offices and groups them by city rather than
     * by office code.
     */
    suspend fun retrieveDeliveryPointDistinctByCity() {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        messageRes = R.string.generic_error_retry_no_connection,
                        titleRes = R.string.generic_something_went_wrong_error,
                        primaryButtonRes = R.string.generic_close,
                        primaryButtonClick = {
                            backHome.postValue(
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
        Realm.getDefaultInstance().use {
            currentWalletBrand = UserWalletDAO.getCurrentWallet(it).walletBrand
        }

        // Maps the stored mode by exact, case-sensitive match. "MULTI_FRIDGE" gives
        // FRIDGE_OFFICE_RESERVATION, "SINGLE_FRIDGE" gives FRIDGE_RESERVATION, and any other value
        // gives null, which is passed to getUserOffices as it is. getFridgeReservationMode is read
        // up to twice.
        val fridgeMode =
            if (UserWalletDAO.getFridgeReservationMode() == "MULTI_FRIDGE") "FRIDGE_OFFICE_RESERVATION" else if (UserWalletDAO.getFridgeReservationMode() == "SINGLE_FRIDGE") "FRIDGE_RESERVATION" else null

        showLoading.postValue(Event(true))

        val result = wrapApiCall {
            repository.getUserOffices(
                fridgeMode
            )
        }

        showLoading.postValue(Event(false))

        when (result) {
            is ResultWrapper.Success -> {
                result.response.let { response ->
                    response.fridgeUserOffices?.let {
                        // A null fridgeUserOffices posts nothing, and the screen keeps whatever
                        // deliveryList last held.
                        val list = createFullUserOfficesDistinctByCityList(repository.parseFridgeUserOffices(it))
                        deliveryList.postValue(list)

                    }
                }
            }
            is ResultWrapper.Error -> {
                // Retry relaunches only this loader.
                alertDialog.postValue(
                    Event(
                        Alert.Fullscreen(
                            messageRes = R.string.generic_error_retry_no_connection,
                            titleRes = R.string.generic_something_went_wrong_error,
                            primaryButtonRes = R.string.retry,
                            primaryButtonClick = {
                                viewModelScope.launch { retrieveDeliveryPointDistinctByCity() }
                            },
                            secondaryButtonRes = R.string.generic_close,
                            secondaryButtonClick = {
                                backPressed()
                            }
                        )
                    )
                )
            }
            else -> {
                showGenericErrorFullScreen {}
            }
        }
    }

    // Groups offices by city, each group preceded by a header
    private fun createFullUserOfficesDistinctByCityList(userOffices: List<UserOfficesModel>): MutableList<BaseDeliveryPointModel> {
        val fullUserOfficeList: MutableList<BaseDeliveryPointModel> = mutableListOf()
        // distinctBy keeps the first office of each city, in order of first appearance, so the
        // groups follow that order. For example, offices A(Rome), B(Milan), C(Rome) give Header
        // Rome, A, C, Header Milan, B.
        val userOfficeDistinct = userOffices.distinctBy { it.officeCity }
        userOfficeDistinct.forEach { item ->
            var header = if (item.officeCity.isNullOrEmpty()) item.officeDes else item.officeCity
            fullUserOfficeList.add(DeliveryHeaderModel(header.toString()))
            // Kotlin == compares by equals and treats two nulls as equal, so every office without
            // a city joins the null-city group.
            fullUserOfficeList.addAll(userOffices.filter { s ->
                s.officeCity == item.officeCity
            })
        }
        return fullUserOfficeList.toMutableList()
    }

    // Groups delivery points by office code, each group preceded by a header
    private fun createFullDeliveryForList(deliveryPoints: List<DeliveryPointModel>): MutableList<BaseDeliveryPointModel> {
        val fullDeliveryList: MutableList<BaseDeliveryPointModel> = mutableListOf()
        // Keeps the first point of each office code, in input order. That point's fridgeSubtitle,
        // or its fridgeOfficeDes when the subtitle is null or empty, becomes the group header.
        val firstPointPerOffice = deliveryPoints.distinctBy { it.fridgeOfficeCod }
        firstPointPerOffice.forEach { item ->
            var header = if (item.fridgeSubtitle.isNullOrEmpty()) item.fridgeOfficeDes else item.fridgeSubtitle
            fullDeliveryList.add(DeliveryHeaderModel(header.toString()))
            // For example, points P1(code 1), P2(code 2), P3(code 1) give Header(P1), P1, P3,
            // Header(P2), P2.
            fullDeliveryList.addAll(deliveryPoints.filter { s ->
                s.fridgeOfficeCod == item.fridgeOfficeCod
            })
        }
        return fullDeliveryList.toMutableList()
    }

    /**
     * Also called by the close button of the loaders' request-error alerts; it posts
     * backNavigation, which is separate from the backHome event used by the other alerts.
     */
    fun backPressed() {
        backNavigation.postValue(Event(Unit))
    }

    companion object
}
