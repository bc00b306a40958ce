package com.renrafen.vending.util.network.models

import com.renrafen.vending.ui.survey.model.SurveyInAppModel
import java.math.BigDecimal

/** The answer to an OTP or voucher code: ok, ko, CONFIRMATION_REQUIRED or TRANSACTION_REGISTERED. */
class VerifyOtpResponse(
    val result: String? = null,
    val message: String? = null,
    val walletCredit: BigDecimal? = null,
    val voucherOwnerLogoUrl: String? = null,
    val voucherOwnerName: String? = null
)

class VerifyOtpRequest(val otp: String, val action: String, val serviceType: String?)

/** A product of a purchase. */
class SinglePurchaseItem(val productDes: String? = null, val productPrice: BigDecimal? = null, val productQuantity: Int? = null)

class PurchaseDetailResponse(val result: String? = null, val purchasesList: List<SinglePurchaseItem>? = null)

class MicroMarketProductListResponse(val result: String? = null, val microMarketProductsList: List<MicroMarketShoppingCartDetail>? = null)

class FridgeProductListResponse(val result: String? = null, val fridgeProductsList: List<FridgeReservationProduct> = emptyList())

/** A cart change: the cart's id, or why the server refused it. */
class CartUpdateResponse(val result: String? = null, val message: String? = null, val shoppingCartId: Int? = null)

/** A product quantity to put in a cart (the whole quantity, not an increment). */
class CartUpdateRequest(val productCod: String?, val quantity: Int, val shoppingCartId: Int? = null)

class SurveyStatusRequest(
    val userId: String,
    val surveyId: Int,
    val status: String,
    val ratingResult: Int?,
    val answer: String?,
    val answerIdsList: List<Int>?
)

class SurveyStatusResponse(val result: String? = null, val walletSurveyFromAccountNumber: Int? = null)

class SurveyListResponse(val result: String? = null, val surveyList: List<SurveyInAppModel>? = null)
