/*
 * Holds the reply to a connection-start request, mapped by Gson from JSON keys named in each
 * @SerializedName annotation onto typed Kotlin properties. The top-level object carries the
 * session token, wallet balances and counters, flags and settings. Its nested objects and arrays
 * are deserialized into the inner classes. The classes are immutable data holders with no
 * behaviour, shared state or required call order. Equality and copying come from the generated
 * data-class members.
 */
package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only some parameters have defaults, so Kotlin generates no no-argument constructor. Gson then
 * usually builds the object without running the constructor. A missing key leaves a non-null type
 * such as List as null at runtime, and a primitive such as sessionToken as 0. Defaults such as
 * isQrCodeConnectionSupported = true or vmTypeCod = null apply only when this class is built in
 * Kotlin code. walletCredit is a BigDecimal, so a JSON value like 0.1 keeps its exact decimal
 * digits and gains no binary floating-point rounding.
 */
data class StartConnectionResponse(
    @SerializedName("activeVmServices") val activeVmServices: List<VmService>,
    @SerializedName("activeWelfareServices") val activeWelfareServices: List<WelfareService>,
    @SerializedName("paymentMethods") val paymentMethods: List<PaymentMethodResponse>,
    @SerializedName("message") val message: String?,
    @SerializedName("result") val result: String?,
    @SerializedName("sessionToken") val sessionToken: Long,
    @SerializedName("walletCredit") val walletCredit: BigDecimal?,
    @SerializedName("walletFreeRecycle") val walletFreeRecycle: Int,
    @SerializedName("walletFreeVendCold") val walletFreeVendCold: Int,
    @SerializedName("walletFreeVendMixed") val walletFreeVendMixed: Int,
    @SerializedName("walletFreeVendNonFood") val walletFreeVendNonFood: Int,
    @SerializedName("walletFreeVendSnack") val walletFreeVendSnack: Int,
    @SerializedName("walletFreeVendWarm") val walletFreeVendWarm: Int,
    @SerializedName("toUseCustomPrices") val toUseCustomPrices: Boolean,
    @SerializedName("fridgeDoorLockedTime") val fridgeDoorLockedTime: Int?,
    @SerializedName("remainingPayment") val remainingPayment: RemainingPayment?,
    @SerializedName("fridgeReservationId") val fridgeReservationId: String?,
    @SerializedName("vmTypeCod") val vmTypeCod: Int? = null,
    @SerializedName("vendOffline") val vendOffline: String?,
    @SerializedName("offlineTimeout") val offlineTimeout: String?,
    @SerializedName("activePromo") val activePromo: ActivePromo?,
    @SerializedName("freeVendPriority") val freeVendPriority: Boolean?,
    @SerializedName("logoUrl") val logoUrl: String? = null,
    @SerializedName("productsWithoutTags") val productsWithoutTags: List<ProductWithoutTag>? = null,
    @SerializedName("welfareServiceProfileId") val welfareServiceProfileId: String? = null,
    @SerializedName("vendModeToCommunicate") val vendModeToCommunicate: ArrayList<String>? = null,
    @SerializedName("isQrCodeConnectionSupported") val isQrCodeConnectionSupported: Boolean? = true,
    @SerializedName("vmFriendlyName") val vmFriendlyName: String? = null,
    @SerializedName("isNfcCardRequired") val isNfcCardRequired: Boolean? = null,
    @SerializedName("vendMode") val vendMode: String? = null,
    @SerializedName("activeSessionData") val activeSessionData: ActiveSessionData? = null,
    @SerializedName("isMultiVend") val isMultiVend: Boolean?
) {
    // vmServiceSelections reads a JSON object whose keys become String map keys and whose values
    // must be whole numbers. A fractional value such as 1.5 makes Gson fail when it converts the
    // value to Int.
    data class VmService(
        @SerializedName("vmServiceMessage") val vmServiceMessage: String,
        @SerializedName("vmServiceSelections") val vmServiceSelections: HashMap<String, Int>,
        @SerializedName("vmServiceType") val vmServiceType: String
    )

    // welfareAppPriceVendMode and welfareServiceProfileId have defaults, but under Gson's
    // constructor-free creation an absent key yields null, not false. welfareServiceDiscountPerc
    // is numeric here, unlike promoDiscountPerc in ActivePromo.
    data class WelfareService(
        @SerializedName("welfareServiceId") val welfareServiceId: Int,
        @SerializedName("welfareServiceName") val welfareServiceName: String,
        @SerializedName("welfareServiceType") val welfareServiceType: String,
        @SerializedName("welfareServiceMessage") val welfareServiceMessage: String,
        @SerializedName("welfareServiceVmSelections") val welfareServiceVmSelections: List<String>?,
        @SerializedName("welfareServiceDiscountPerc") val welfareServiceDiscountPerc: Int?,
        @SerializedName("welfareServiceExpireTime") val welfareServiceExpireTime: Long?,
        @SerializedName("welfareServiceIcon") val welfareServiceIcon: String?,
        @SerializedName("welfareServiceProfileDes") val welfareServiceProfileDes: String,
        @SerializedName("welfareServiceProfileId") val welfareServiceProfileId: String? = null,
        @SerializedName("welfareServiceRemainingValue") val welfareServiceRemainingValue: Double?,
        @SerializedName("welfareAppPriceVendMode") val welfareAppPriceVendMode: Boolean? = false
    )

    // Carries its own sessionToken alongside the top-level one, so the two values can differ
    // within one response.
    data class RemainingPayment(
        @SerializedName("bleAddress") val bleAddress: String,
        @SerializedName("sessionToken") val sessionToken: Long,
        @SerializedName("paymentMethodType") val paymentMethodType: String
    )

    // Every field is nullable. promoDiscountPerc is a String, so Gson stores either a quoted or a
    // numeric JSON value as text, and it must be parsed before any arithmetic.
    data class ActivePromo(
        @SerializedName("promoId") val promoId: Int?,
        @SerializedName("promoType") val promoType: String?,
        @SerializedName("promoDiscountPerc") val promoDiscountPerc: String?,
        @SerializedName("promoTitle") val promoTitle: String?,
        @SerializedName("promoDescription") val promoDescription: String?
    )

    // Every field is nullable, so any column may be absent. fridgeProdPrice is a Double, unlike
    // the top-level walletCredit, which is a BigDecimal.
    data class ProductWithoutTag(
        @SerializedName("fridgeProdCod") val fridgeProdCod: String?,
        @SerializedName("fridgeProdDes") val fridgeProdDes: String?,
        @SerializedName("fridgeProdImgUrl") val fridgeProdImgUrl: String?,
        @SerializedName("fridgeProdPrice") val fridgeProdPrice: Double?,
        @SerializedName("fridgeProdQuantity") val fridgeProdQuantity: Int?
    )

    // Wraps only a vendMode, which is read independently of the top-level vendMode. The two may
    // both be present with different values.
    data class ActiveSessionData(
        @SerializedName("vendMode") val vendMode: String? = null
    )
}
