package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName
import com.renrafen.vending.model.dto.ProductDeliveryIssueElement
import com.renrafen.vending.model.dto.TransactionReportElement

/** The answer to a new ticket: result "ok" when opened (or, for a check, when the server found the operation). */
class TicketClusteredResponse(message: String?, result: String?) : BaseResponse(message, result)

/** The user's tickets on the current wallet. */
class TicketHistoryResponse(@SerializedName("tickets") val tickets: List<TicketItem>?)

/** The user's purchases to report a dispensing problem of, and the kinds of problem. */
class TransactionReportResponse(
    @SerializedName("transactions") val transactions: List<TransactionReportElement>?,
    @SerializedName("issues") val issues: List<ProductDeliveryIssueElement>?
)

/** The machines of the wallet's operator at the user's sites. */
class VmListResponse(@SerializedName("vmList") val vmList: List<VmListItem>?)

class VmListItem(
    @SerializedName("vmSerialNumber") val vmSerialNumber: String?,
    @SerializedName("vmDescription") val vmDescription: String?,
    @SerializedName("vmTypeIconUrl") val vmTypeIconUrl: String?,
    @SerializedName("vmOfficeCod") val vmOfficeCod: String?,
    @SerializedName("vmOfficeDes") val vmOfficeDes: String?
)

/** The user's fridge purchases. */
class FridgeTransactionResponse(@SerializedName("transactions") val transactions: List<TransactionReportElement>?)

/** A fridge's products and their categories; prices in cents. */
class FridgeReportCatalogResponse(
    @SerializedName("fridgeProductsList") val fridgeProductsList: List<FridgeCatalogProduct>?,
    @SerializedName("fridgeProductCategoriesList") val fridgeProductCategoriesList: List<FridgeCatalogCategory>?
)

class FridgeCatalogProduct(
    @SerializedName("fridgeProdCod") val fridgeProdCod: String?,
    @SerializedName("fridgeProdDes") val fridgeProdDes: String?,
    @SerializedName("fridgeProdPrice") val fridgeProdPrice: Int?,
    @SerializedName("fridgeProductImgUrl") val fridgeProductImgUrl: String?,
    @SerializedName("fridgeProdCategoryCod") val fridgeProdCategoryCod: String?,
    @SerializedName("fridgeProdCategoryDes") val fridgeProdCategoryDes: String?,
    @SerializedName("fridgeProdCategoryColor") val fridgeProdCategoryColor: String?
)

class FridgeCatalogCategory(
    @SerializedName("productCategoryCod") val productCategoryCod: String?,
    @SerializedName("productCategoryDes") val productCategoryDes: String?,
    @SerializedName("productCategoryColor") val productCategoryColor: String?
)

/** A product bought from a fridge; price in cents. */
class FridgePurchaseItemResponse(
    @SerializedName("fridgeProdTag") val fridgeProdTag: String?,
    @SerializedName("fridgeProdDes") val fridgeProdDes: String?,
    @SerializedName("fridgeProdImgUrl") val fridgeProdImgUrl: String?,
    @SerializedName("fridgeProdPrice") val fridgeProdPrice: Int?,
    @SerializedName("fridgeProdQuantity") val fridgeProdQuantity: Int?
)

/** A ticket about an online-shop order with a purchase order number. */
class EcommercePOTicketClustered(
    appVersion: String, appKey: String, appCrc: String, language: String, brand: String, clientTimestamp: String, deviceId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("notes") val notes: String?,
    @SerializedName("phoneBrand") val smartphoneBrand: String,
    @SerializedName("phoneModel") val smartphoneModel: String,
    @SerializedName("os") val smartphoneOsVersion: String,
    @SerializedName("orderId") val orderId: String,
    @SerializedName("orderNumber") val orderNumber: String,
    @SerializedName("order_del_date") val order_del_date: Long?,
    @SerializedName("order_creation_date") val order_creation_date: Long?
) : BaseRequest(appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp)

/** A ticket about an online-shop purchase. */
class EcommercePurchaseTicketClustered(
    appVersion: String, appKey: String, appCrc: String, language: String, brand: String, clientTimestamp: String, deviceId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("walletBrand") val walletBrand: String?,
    @SerializedName("notes") val notes: String?,
    @SerializedName("phoneBrand") val smartphoneBrand: String,
    @SerializedName("phoneModel") val smartphoneModel: String,
    @SerializedName("os") val smartphoneOsVersion: String,
    @SerializedName("orderId") val orderId: String?,
    @SerializedName("creationDate") val creationDate: Long?,
    @SerializedName("deliveryDate") val deliveryDate: Long?,
    @SerializedName("creditAmount") val creditAmount: Double?
) : BaseRequest(appVersion, appKey, appCrc, language, deviceId, brand, clientTimestamp)
