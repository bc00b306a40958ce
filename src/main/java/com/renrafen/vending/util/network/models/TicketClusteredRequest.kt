package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.util.logger.logdatamodel.EventModel

/**
 * The first seven arguments go only to BaseRequest and are not properties here. userId,
 * ticketCategory, smartphoneBrand, smartphoneModel and smartphoneOsVersion are required and cannot
 * be null. walletBrand and supportNfc must be passed but may be null, and supportNfc is a String,
 * not a Boolean. Every other field defaults to
 * null and can be left out.
 */
class TicketClusteredRequest(
    appVersion: String, appKey: String, appCrc: String, language: String, deviceId: String,
    brand: String, clientTimestamp: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("type") val ticketCategory: String,
    @SerializedName("contentCode") val ticketProblemType: String? = null,
    @SerializedName("contentDescription") val ticketNotes: String? = null,
    @SerializedName("creditAmount") val ticketCreditAmount: Double? = null,
    @SerializedName("issueTime") val ticketCreditTimestamp: String? = null,
    @SerializedName("forceSend") val sendEvents: Boolean? = null,
    @SerializedName("phoneBrand") val smartphoneBrand: String,
    @SerializedName("phoneModel") val smartphoneModel: String,
    @SerializedName("hasNfc") val supportNfc: String?,
    @SerializedName("os") val smartphoneOsVersion: String,
    @SerializedName("bleAddress") val macAddressVendingMachine: String? = null,
    @SerializedName("sessionToken") val refillSessionId: Long? = null,
    @SerializedName("logEventsContent") val loggableEvents: List<EventModel>? = null,
    @SerializedName("issueCode") val productDeliveryIssueId: String? = null,
    @SerializedName("transactionsId") val transactionIds: List<Long>? = null,
    @SerializedName("productsList") val productsPurchased: List<String>? = null,
    @SerializedName("productsPrice") val productsCost: List<Double>? = null,
    @SerializedName("orderNumber") val orderNumber: String? = null,
    @SerializedName("deliveryDate") val deliveryDate: Long? = null,
    @SerializedName("orderDate") val creationDate: Long? = null,
    @SerializedName("orderId") val orderId: String? = null,
    @SerializedName("orderQuantity") val quantity: Int? = null,
    @SerializedName("retailerId") val retailerId: String? = null,
    @SerializedName("notificationId") val notificationId: String? = null,
    @SerializedName("code") val code: String? = null
) : BaseRequest(appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp)
