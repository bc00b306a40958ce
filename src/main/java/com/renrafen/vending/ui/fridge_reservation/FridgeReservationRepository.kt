/*
 * Wraps the fridge reservation endpoints of SmartVendingApi in safeApiCall and maps the network
 * models into the screens' models. Most calls pass a service path, SINGLE or MULTI, chosen by a
 * multi flag, together with the base query parameters with the user and the current wallet brand
 * read at call time. A usual sequence lists fridges or reservations, fetches a fridge's cart,
 * updates quantities, lists payment methods, checks out with a time slot and then finalizes an
 * online payment by its order number. Recovering transactions and updating the local wallet credit
 * are passed on to a QrCodeRepository built from the same api and helper.
 */
package com.renrafen.vending.ui.fridge_reservation

import com.renrafen.vending.manager.bluetooth.VmModeManager
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.WelfareCardMode
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.BaseRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.fridge_reservation.model.AllergeneModel
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryPointModel
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryTimeSlotListModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeReservationItemModel
import com.renrafen.vending.ui.fridge_reservation.model.UserOfficesModel
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.AllergeneList
import com.renrafen.vending.util.network.models.FridgeListItem
import com.renrafen.vending.util.network.models.FridgeOffice
import com.renrafen.vending.util.network.models.FridgeRequest
import com.renrafen.vending.util.network.models.FridgeReservationItem
import com.renrafen.vending.util.network.models.FridgeReservationProduct
import com.renrafen.vending.util.network.models.FridgeReservationTimeSlotList
import com.renrafen.vending.util.network.models.PaymentMethodResponse
import java.math.BigDecimal
import javax.inject.Inject

/**
 * The fridge reservation server calls. The single-fridge service is "fridge-reservation", the
 * multi-fridge (office) one "fridge-office-reservation"; both act on the current wallet.
 */
class FridgeReservationRepository @Inject constructor(
    private val api: SmartVendingApi,
    private val requestHelper: RequestHelper,
    private val vmModeManager: VmModeManager
) : BaseRepository() {

    /**
     * Built here rather than injected, and it shares this repository's api and request helper.
     */
    private val qrCodeRepository = QrCodeRepository(api, requestHelper)
    /**
     * A getter, so each call reads the wallet brand current at that moment, not the one at
     * construction.
     */
    private val brand get() = UserWalletDAO.getCurrentWalletBrand()
    /**
     * Base query parameters that include the user; the cart fetch and the fridge list use the
     * variant without the user and pass the user id themselves.
     */
    private fun query() = requestHelper.composeBaseQueryParamWithUser()
    /**
     * true selects the office (multi-fridge) service path, false the single-fridge one.
     */
    private fun service(multi: Boolean) = if (multi) MULTI else SINGLE

    suspend fun getFridgeCartProductDetail(userId: String?, walletBrand: String?, serial: String) =
        safeApiCall { api.getFridgeCart(SINGLE, requestHelper.composeBaseQueryParam(), userId, walletBrand, serial) }

    /**
     * Fills in the stored user id and the current brand, always on the single-fridge path.
     */
    suspend fun fetchSingleFridgeProducts(serial: String) = getFridgeCartProductDetail(UserDAO.getUserId(), brand, serial)

    suspend fun fetchMultiFridgeProducts(serial: String) =
        safeApiCall { api.getFridgeCart(MULTI, requestHelper.composeBaseQueryParam(), UserDAO.getUserId(), brand, serial) }

    /**
     * Both branches call the same cart endpoint and differ only in the service path.
     */
    suspend fun fetchFridgeProducts(multi: Boolean, serial: String) = if (multi) fetchMultiFridgeProducts(serial) else fetchSingleFridgeProducts(serial)

    suspend fun updateSingleFridgeCart(serial: String, product: FridgeProductModel) = updateCart(false, serial, product)

    suspend fun updateMultiFridgeCart(serial: String, product: FridgeProductModel) = updateCart(true, serial, product)

    /**
     * The request carries only the product code and the model's quantity as it stands, so the
     * caller sets the quantity before calling.
     */
    suspend fun updateCart(multi: Boolean, serial: String, product: FridgeProductModel) =
        safeApiCall { api.updateFridgeCart(service(multi), query(), brand, serial, FridgeRequest(product.fridgeProductCod, product.quantity)) }

    suspend fun cancelCart(multi: Boolean, serial: String) = safeApiCall { api.cancelFridgeCart(service(multi), query(), brand, serial) }

    suspend fun fetchSingleFridgePaymentMethods(serial: String) = safeApiCall { api.getFridgePaymentMethods(SINGLE, query(), brand, serial) }

    suspend fun fetchMultiFridgePaymentMethods(serial: String) = safeApiCall { api.getFridgePaymentMethods(MULTI, query(), brand, serial) }

    suspend fun checkoutSingleFridge(mode: VmMode, serial: String, slotId: Long) = checkout(false, mode, serial, slotId)

    suspend fun checkoutMultiFridge(mode: VmMode, serial: String, slotId: Long) = checkout(true, mode, serial, slotId)

    /** The chosen mode goes as the payment method's type (and the saved card's id). */
    private suspend fun checkout(multi: Boolean, mode: VmMode, serial: String, slotId: Long) = safeApiCall {
        // A CreditCardMode gives CREDIT_CARD, a WelfareCardMode gives WELFARE_CARD, and any other
        // mode is sent as WALLET.
        val type = when (mode) {
            is CreditCardMode -> "CREDIT_CARD"
            is WelfareCardMode -> "WELFARE_CARD"
            else -> "WALLET"
        }
        // paymentMethodId is set only for a credit card mode whose card is present, and is null in
        // every other case.
        api.checkoutFridge(service(multi), query(), brand, serial, FridgeRequest(paymentMethodType = type, paymentMethodId = (mode as? CreditCardMode)?.creditCard?.cardId, slotId = slotId))
    }

    /**
     * Single and multi finalizing use two separate endpoints rather than a service path.
     */
    suspend fun finalizeSingleFridgeXpay(orderNumber: String, serial: String) =
        safeApiCall { api.finalizeFridgeCheckout(query(), brand, serial, FridgeRequest(orderNumber = orderNumber)) }

    suspend fun finalizeMultiFridgeXpay(orderNumber: String, serial: String) =
        safeApiCall { api.finalizeFridgeOfficeCheckout(query(), brand, serial, FridgeRequest(orderNumber = orderNumber)) }

    suspend fun addNewPaymentMethod() = safeApiCall { api.addPaymentMethod(query(), brand) }

    /**
     * The transaction code travels in the request's orderNumber field.
     */
    suspend fun finalizeAddPaymentMethod(codTrans: String) = safeApiCall { api.finalizePaymentMethod(query(), brand, FridgeRequest(orderNumber = codTrans)) }

    suspend fun getFridgeReservationList() = safeApiCall { api.getFridgeReservationList(query(), brand) }

    /**
     * Takes the user id and brand from the caller instead of the current wallet.
     */
    suspend fun getFridgeList(userId: String?, walletBrand: String) = safeApiCall { api.getFridgeList(requestHelper.composeBaseQueryParam(), userId, walletBrand) }

    suspend fun getUserOffices(fridgeMode: String?) = safeApiCall { api.getUserOffices(query(), brand, fridgeMode) }

    suspend fun recoveryTransactions() = qrCodeRepository.recoveryTransactions()

    suspend fun updateLocalWalletCredit(credit: BigDecimal) = qrCodeRepository.updateLocalWalletCredit(credit)

    /**
     * Payment methods the mode manager cannot map come back null and are dropped, so the result
     * can be shorter than the input.
     */
    fun parsePaymentMethods(list: List<PaymentMethodResponse>): List<VmMode> = list.mapNotNull { vmModeManager.getOnlinePaymentMethod(it, false) }

    /**
     * A missing description, price or quantity becomes an empty string, 0.0 or 0, while the code
     * and the category fields stay nullable.
     */
    fun parseFridgeProductList(list: List<FridgeReservationProduct>) = list.map {
        FridgeProductModel(it.fridgeProductCod, it.fridgeProductDes ?: "", it.fridgeProductPrice ?: 0.0, it.fridgeProductQuantity ?: 0,
            it.fridgeProductCategoryCod, it.fridgeProductCategoryDes, it.fridgeProductIngredients)
    }

    fun parseSlotItemList(list: List<FridgeReservationTimeSlotList>) = list.map { DeliveryTimeSlotListModel(it.slotId, it.slotStart, it.slotEnd) }

    fun parseAllergeneList(list: List<AllergeneList>) = list.map { AllergeneModel(it.allergeneCod, it.allergeneDes) }

    /**
     * A null list gives null, not an empty list.
     */
    fun parseFridgeReservationList(list: List<FridgeReservationItem>?) =
        list?.map { FridgeReservationItemModel(it.fridgeReservationId, it.fridgeSerialNumber, it.fridgeTitle, it.fridgeReservationStatus) }

    fun parseFridgeList(list: List<FridgeListItem>) =
        list.map { DeliveryPointModel(it.fridgeSerialNumber, it.fridgeTitle, it.fridgeSubtitle, it.fridgeOfficeCod, it.fridgeOfficeDes) }

    fun parseFridgeUserOffices(list: List<FridgeOffice>) = list.map { UserOfficesModel(it.officeCod, it.officeDes, it.officeCity) }

    companion object {
        const val SINGLE = "fridge-reservation"
        const val MULTI = "fridge-office-reservation"
    }
}
