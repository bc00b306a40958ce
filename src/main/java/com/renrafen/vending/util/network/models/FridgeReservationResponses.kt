package com.renrafen.vending.util.network.models

import java.math.BigDecimal

/** A fridge product as the server sends it; the quantity is the one in the user's cart. */
class FridgeReservationProduct(
    val fridgeProductCod: String? = null,
    val fridgeProductDes: String? = null,
    val fridgeProductPrice: Double? = null,
    val fridgeProductQuantity: Int? = null,
    val fridgeProductCategoryCod: String? = null,
    val fridgeProductCategoryDes: String? = null,
    val fridgeProductIngredients: String? = null
)

/** A delivery time slot of a reservation (epoch millis). */
class FridgeReservationTimeSlotList(val slotId: Long = 0, val slotStart: Long = 0, val slotEnd: Long = 0)

class AllergeneList(val allergeneCod: String? = null, val allergeneDes: String? = null)

/** An office (delivery point of the multi-fridge reservation). */
class FridgeOffice(val officeCod: String? = null, val officeDes: String? = null, val officeCity: String? = null)

/** A fridge the wallet can reserve from. */
class FridgeListItem(
    val fridgeSerialNumber: String? = null,
    val fridgeTitle: String? = null,
    val fridgeSubtitle: String? = null,
    val fridgeOfficeCod: String? = null,
    val fridgeOfficeDes: String? = null
)

class FridgeReservationItem(
    val fridgeReservationId: String? = null,
    val fridgeSerialNumber: String? = null,
    val fridgeTitle: String? = null,
    val fridgeReservationStatus: String? = null
)

/** What the XPay SDK needs to pay an order. */
class FridgeXPayParameters(
    val xPayApiKey: String? = null,
    val xPaySecretKey: String? = null,
    val xPayOrderNumber: String? = null,
    val xPayContractNumber: String? = null
)

/** A fridge's catalogue with the user's cart: products, delivery slots, allergens and total. */
class FridgeCartReservationProductListResponse(
    val result: String? = null,
    val fridgeTitle: String? = null,
    val fridgeSubtitle: String? = null,
    val fridgeProductsList: List<FridgeReservationProduct>? = null,
    val fridgeDeliveryTimeSlotList: List<FridgeReservationTimeSlotList>? = null,
    val fridgeAllergeneList: List<AllergeneList>? = null,
    val fridgeCartTotalAmount: Double = 0.0
)

class UpdateFridgeCartResponse(val result: String? = null, val message: String? = null, val fridgeCartTotalAmount: Double? = null)

class FridgeCartPaymentMethodsResponse(val result: String? = null, val message: String? = null, val fridgePaymentMethods: List<PaymentMethodResponse>? = null)

open class FridgeCartCheckoutResponse(
    val result: String? = null,
    val message: String? = null,
    val fridgeOnlinePaymentService: String? = null,
    val fridgeCartTotalAmount: BigDecimal? = null,
    val fridgeXPayParameters: FridgeXPayParameters? = null,
    val xPayTimeout: Int? = null,
    val fridgePaymentMethod: PaymentMethodResponse? = null,
    val fridgeProductsList: List<FridgeReservationProduct>? = null,
    val fridgeTitle: String? = null,
    val fridgeProductCategoryColor: String? = null,
    val fridgeProductCategoryDes: String? = null,
    val fridgeProductCategoryCod: String? = null
)

/** The multi-fridge checkout: also the office and the reservation made. */
class FridgeOfficeCartCheckoutResponse(val fridgeOffice: FridgeOffice? = null, val fridgeReservationId: String? = null) : FridgeCartCheckoutResponse()

class FridgeReservationCheckoutFinalizeResponse(
    val result: String? = null,
    val fridgeProductsList: List<FridgeReservationProduct>? = null,
    val fridgePaymentMethod: PaymentMethodResponse? = null,
    val fridgeTitle: String? = null,
    val fridgeCartTotalAmount: BigDecimal? = null,
    val fridgeProductCategoryColor: String? = null,
    val fridgeProductCategoryDes: String? = null,
    val fridgeProductCategoryCod: String? = null
)

class FridgeOfficeCartCheckoutFinalizeResponse(
    val result: String? = null,
    val fridgeProductsList: List<FridgeReservationProduct>? = null,
    val fridgePaymentMethod: PaymentMethodResponse = PaymentMethodResponse(null, null, null, null, null, null),
    val fridgeCartTotalAmount: BigDecimal? = null,
    val fridgeOffice: FridgeOffice? = null,
    val fridgeReservationId: String? = null,
    val fridgeProductCategoryColor: String? = null,
    val fridgeProductCategoryDes: String? = null,
    val fridgeProductCategoryCod: String? = null
)

/** A new card for online payments: the XPay parameters to register it with. */
class AddPaymentMethodResponse(
    val result: String? = null,
    val message: String? = null,
    val onlinePaymentService: String? = null,
    val xPayTimeout: Int? = null,
    val xPayApiKey: String? = null,
    val xPaySecretKey: String? = null,
    val xPayOrderNumber: String? = null,
    val xPayContractNumber: String? = null,
    val xPayEnabledMop: List<String>? = null
)

class FridgeReservationListResponse(val result: String? = null, val fridgeReservationsList: List<FridgeReservationItem>? = null)

class FridgeListResponse(val result: String? = null, val message: String? = null, val fridgeList: List<FridgeListItem>? = null)

class FridgeUserOfficesResponse(val result: String? = null, val fridgeUserOffices: List<FridgeOffice>? = null)

/** A cart line to set (quantity 0 removes it), a checkout or an XPay order to finalize. */
class FridgeRequest(
    val fridgeProductCod: String? = null,
    val fridgeProductQuantity: Int? = null,
    val paymentMethodType: String? = null,
    val paymentMethodId: String? = null,
    val slotId: Long? = null,
    val orderNumber: String? = null
)
