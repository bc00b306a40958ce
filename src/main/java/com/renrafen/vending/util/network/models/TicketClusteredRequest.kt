package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.util.logger.logdatamodel.EventModel

/**
 * The first seven arguments go only to BaseRequest and are not properties here. userId, type,
 * phoneBrand, phoneModel and os are required and cannot be null. walletBrand and hasNfc must be
 * passed but may be null, and hasNfc is a String, not a Boolean. Every other field defaults to
 * null and can be left out.
 */
class TicketClusteredRequest(
    appVersion: String, appKey: String, appCrc: String, language: String, deviceId: String,
    brand: String, clientTimestamp: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("type") val type: String,
    @SerializedName("contentCode") val contentCode: String? = null,
    @SerializedName("contentDescription") val contentDescription: String? = null,
    @SerializedName("creditAmount") val creditAmount: Double? = null,
    @SerializedName("issueTime") val issueTime: String? = null,
    @SerializedName("forceSend") val forceSend: Boolean? = null,
    @SerializedName("phoneBrand") val phoneBrand: String,
    @SerializedName("phoneModel") val phoneModel: String,
    @SerializedName("hasNfc") val hasNfc: String?,
    @SerializedName("os") val os: String,
    @SerializedName("bleAddress") val bleAddress: String? = null,
    @SerializedName("sessionToken") val sessionToken: Long? = null,
    @SerializedName("logEventsContent") val logEventsContent: List<EventModel>? = null,
    @SerializedName("issueCode") val issueCode: String? = null,
    @SerializedName("transactionsId") val transactionsId: List<Long>? = null,
    @SerializedName("productsList") val productsList: List<String>? = null,
    @SerializedName("productsPrice") val productsPrice: List<Double>? = null,
    @SerializedName("orderNumber") val orderNumber: String? = null,
    @SerializedName("deliveryDate") val deliveryDate: Long? = null,
    @SerializedName("orderDate") val orderDate: Long? = null,
    @SerializedName("orderId") val orderId: String? = null,
    @SerializedName("orderQuantity") val orderQuantity: Int? = null,
    @SerializedName("retailerId") val retailerId: String? = null
) : BaseRequest(appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp)
