/*
 * Builds a Gson-serialized connection request: the seven plain constructor arguments go only to
 * BaseRequest, while the annotated properties add user, session, card and product details.
 */
package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/**
 * sessionToken defaults to 0 and both flags to false rather than null, so Gson writes them unless
 * a caller passes null; all other optional fields default to null and are left out.
 */
class MakeConnectionRequest (
    appVersion: String, appKey: String, appCrc: String, language: String, deviceId: String,
    brand: String, clientTimestamp: String,
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("walletBrand")
    val walletBrand: String? = null,
    @SerializedName("sessionToken")
    val sessionToken: Long? = 0,
    @SerializedName("vendMode")
    val vendMode: String? = null,
    @SerializedName("toUseCustomPrices")
    val toUseCustomPrices: Boolean? = false,
    @SerializedName("isFromBleFailedConnection")
    val isFromBleFailedConnection: Boolean? = false,
    @SerializedName("cardUid")
    val cardUid: String? = null,
    @SerializedName("cardSak")
    val cardSak: Long? = null,
    @SerializedName("cardAtqa")
    val cardAtqa: Long? = null,
    @SerializedName("productsWithoutTags")
    val productsWithoutTags: List<ProductWithNoTagRequest>? = null,
): BaseRequest(
    appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp
)
