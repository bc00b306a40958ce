/*
 * Builds and sends support-ticket and report requests for a vending app, and maps the server's
 * replies into UI models. Each suspend method builds its request from RequestHelper's compose
 * functions, the user and wallet values read through UserDAO and UserWalletDAO, and device data
 * from Build. It then passes a lambda that calls HttpClientSelector.smartVendingApi to the base
 * class's safeApiCall, which returns a ResultWrapper. The parse and convert methods are
 * synchronous mappings from response items to models and keep no state, so a payload unwrapped
 * from a fetch can be handed straight to the matching parser. Many ticket requests also attach the
 * stored event log, which is read through a short-lived Realm instance.
 */
package com.renrafen.vending.ui.automatic_reports

import android.os.Build

import com.renrafen.vending.manager.bluetooth.VmModeManager
import com.renrafen.vending.model.dto.ProductDeliveryIssueElement
import com.renrafen.vending.model.dto.TransactionReportElement
import com.renrafen.vending.persistence.dao.LogDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.BaseConnectionRepository
import com.renrafen.vending.ui.automatic_reports.fault_reports.models.VmFaultModel
import com.renrafen.vending.ui.automatic_reports.product_dispensing.model.TransactionDetailModel
import com.renrafen.vending.ui.automatic_reports.product_dispensing.model.TransactionReportsModel
import com.renrafen.vending.ui.fridge.models.FridgeProductItem
import com.renrafen.vending.ui.fridge.models.filter.FilterModel
import com.renrafen.vending.ui.support_requests_history.models.BaseTicketModel
import com.renrafen.vending.ui.support_requests_history.models.TicketModel
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.logdatamodel.EventModel
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.EcommercePOTicketClustered
import com.renrafen.vending.util.network.models.EcommercePurchaseTicketClustered
import com.renrafen.vending.util.network.models.FridgePurchaseItemResponse
import com.renrafen.vending.util.network.models.FridgeReportCatalogResponse
import com.renrafen.vending.util.network.models.FridgeSoldProducts
import com.renrafen.vending.util.network.models.FridgeTransactionResponse
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.TicketClusteredRequest
import com.renrafen.vending.util.network.models.TicketClusteredResponse
import com.renrafen.vending.util.network.models.TicketHistoryResponse
import com.renrafen.vending.util.network.models.TicketItem
import com.renrafen.vending.util.network.models.TransactionReportResponse
import com.renrafen.vending.util.network.models.VmListItem
import com.renrafen.vending.util.network.models.VmListResponse

import io.realm.Realm

import java.math.BigDecimal
import java.util.Calendar

import javax.inject.Inject

import retrofit2.Response

/**
 * Injectable repository whose constructor only forwards its three dependencies to
 * BaseConnectionRepository, which supplies the requestHelper property and safeApiCall used
 * throughout. Every request below goes through HttpClientSelector.smartVendingApi, not through the
 * smartVendingApi constructor parameter.
 */
class AutomaticReportsRepository @Inject constructor(
    smartVendingApi: SmartVendingApi,
    requestHelper: RequestHelper,
    vmModeManager: VmModeManager
) : BaseConnectionRepository(
    smartVendingApi, requestHelper,vmModeManager
) {

    /**
     * Fetches the user's transaction report. This is the only call here that reads the wallet
     * brand from the wallet object and the user id through getLoggedUserId, instead of using
     * getCurrentWalletBrand and getUserId.
     */
    suspend fun getTransaction(): ResultWrapper<TransactionReportResponse> {
        // The Realm instance stays open until the API call has completed
        Realm.getDefaultInstance().use {
            // A missing current wallet yields null here, so walletBrand becomes null and the
            // request is still sent, just without a brand value.
            val wallet = UserWalletDAO.getCurrentWallet(it)
            val walletBrand = wallet?.walletBrand
            // Because the return sits inside use, the instance is closed only after safeApiCall
            // has produced its ResultWrapper.
            return safeApiCall {
                HttpClientSelector.smartVendingApi.getReportTransactions(
                    requestHelper.composeBaseQueryParam(),
                    UserDAO.getLoggedUserId(),
                    walletBrand,
                )
            }
        }
    }


    /**
     * Maps delivery-issue elements one to one into TransactionDetailModel, keeping their order. An
     * empty input gives an empty list.
     */
    fun parseTransactionDetailList(detailList : List<ProductDeliveryIssueElement>): List<TransactionDetailModel> {
        return detailList.map {
            // Null id or description becomes an empty string and a null notes-mandatory flag
            // becomes false, so the model never holds nulls from the server. The fourth positional
            // argument always starts as false.
            TransactionDetailModel(
                transactionDetailId = it.ticketIssueId ?: "",
                transactionDetailTitle = it.ticketIssueDescr ?: "",
                transactionIsMandatoryNote = it.ticketIssueNotesMandatory ?: false,
                false
            )
        }
    }
    /**
     * Maps report elements one to one into TransactionReportsModel, in input order; an empty list
     * maps to an empty list.
     */
    fun parseTransactionList(transactions: List<TransactionReportElement>): List<TransactionReportsModel> {
        return transactions.map {
            // The values are copied as they come, with no null handling here, and
            // transactionSerialNumberVm fills transactionSerialNumber. The two trailing positional
            // flags always start as false.
            TransactionReportsModel(
                transactionId = it.transactionId,
                transactionTitle = it.transactionTitle,
                transactionAmount = it.transactionAmount,
                transactionTime = it.transactionTime,
                transactionSerialNumber = it.transactionSerialNumberVm,
                transactionLogoUrl = it.transactionIconUrl,
                false,
                false
            )
        }
    }

    /**
     * Opens a CREDIT ticket for a generic credit problem. fromOtp and fromOnlineRecharge choose
     * the problem type, and forceSend is passed on as the sendEvents flag.
     */
    suspend fun openOtherCreditProblemTicket(
        amount: Double,
        selectedDateTime: Calendar,
        note: String,
        hasNfc: Boolean,
        fromOtp: Boolean,
        forceSend: Boolean,
        fromOnlineRecharge: Boolean
    ): ResultWrapper<Response<TicketClusteredResponse>> {


        // The first seven fields come from requestHelper and form the common header that every
        // ticket request in this class repeats, followed by user id and wallet brand. The Build
        // values then describe the phone, and supportNfc is sent as the string form of the
        // Boolean.
        val request = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "CREDIT",
            ticketProblemType = if(fromOtp) "CREDIT_OTP" else if(fromOnlineRecharge) "CREDIT_OTHER_ONLINE" else "CREDIT_OTHER",
            ticketNotes = note,
            ticketCreditAmount = amount,
            ticketCreditTimestamp = selectedDateTime.timeInMillis.toString(),
            sendEvents = forceSend,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = hasNfc.toString(),
            smartphoneOsVersion = Build.VERSION.RELEASE,
            loggableEvents = returnListOfLoggableEventsForCreditTicket()
        )

        return safeApiCall { HttpClientSelector.smartVendingApi.openOtherCreditProblemTicket(request) }
    }

    /**
     * Opens a credit ticket for a failed product delivery. It sends the chosen issue code and the
     * ids of the affected transactions, plus optional product details and a refill session.
     */
    suspend fun openDispensingCreditProblemTicket(
        selectedDateTime: Calendar,
        note: String,
        hasNfc: Boolean,
        issueCode: String,
        transactionsId: List<Long>,
        creditAmount: BigDecimal? = null,
        productList: List<String>? = null,
        productPrice: List<Double>? = null,
        sessionToken: Long? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {


        // Unlike the other credit tickets, sendEvents is fixed to true here, so the event log is
        // always flagged for sending whatever the caller wants.
        val request = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "CREDIT",
            ticketProblemType = if (productList == null) "CREDIT_PRODUCT_DELIVERY" else "CREDIT_FRIDGE",
            ticketNotes = note,
            ticketCreditAmount = creditAmount?.toDouble(),
            ticketCreditTimestamp = selectedDateTime.timeInMillis.toString(),
            sendEvents = true,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = hasNfc.toString(),
            smartphoneOsVersion = Build.VERSION.RELEASE,
            productDeliveryIssueId = issueCode,
            loggableEvents = returnListOfLoggableEventsForCreditTicket(),
            refillSessionId = sessionToken,
            transactionIds = transactionsId,
            productsPurchased = productList,
            productsCost = productPrice
        )

        return safeApiCall {
            HttpClientSelector.smartVendingApi.openDispensingCreditProblemTicket(
                request
            )
        }
    }

    /**
     * Sends a CREDIT ticket request for an online recharge, with only the chosen time and NFC
     * support; no amount or notes are set. It posts through openCreditPaypalTicket with sendEvents
     * false.
     */
    suspend fun checkOnlineRechargeReport(
        selectedDateTime: Calendar,
        hasNfc: Boolean
    ): ResultWrapper<Response<TicketClusteredResponse>> {


        val request = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "CREDIT",
            ticketProblemType =  "CREDIT_PAYPAL",
            ticketCreditTimestamp = selectedDateTime.timeInMillis.toString(),
            sendEvents = false,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = hasNfc.toString(),
            smartphoneOsVersion = Build.VERSION.RELEASE,
            loggableEvents = returnListOfLoggableEventsForCreditTicket()
        )

        return safeApiCall { HttpClientSelector.smartVendingApi.openCreditPaypalTicket(request) }
    }

    /**
     * Opens a CREDIT_WALLET ticket about credit on a vending machine. The bleAddress given by the
     * caller is sent as macAddressVendingMachine, which sets this request apart from the generic
     * credit ticket.
     */
    suspend fun openVmCreditProblemTicket(
        amount: Double,
        selectedDateTime: Calendar,
        note: String,
        hasNfc: Boolean,
        forceSend: Boolean,
        bleAddress: String
    ): ResultWrapper<Response<TicketClusteredResponse>> {


        val request = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "CREDIT",
            ticketProblemType =  "CREDIT_WALLET",
            ticketNotes = note,
            ticketCreditAmount = amount,
            ticketCreditTimestamp = selectedDateTime.timeInMillis.toString(),
            sendEvents = forceSend,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = hasNfc.toString(),
            smartphoneOsVersion = Build.VERSION.RELEASE,
            loggableEvents = returnListOfLoggableEventsForCreditTicket(),
            macAddressVendingMachine = bleAddress
        )

        return safeApiCall { HttpClientSelector.smartVendingApi.openVMCreditProblemTicket(request) }
    }

    /**
     * Opens a FAULT ticket. The caller's contentCode becomes the problem type and
     * contentDescription becomes the notes, so the server receives whatever code the UI selected,
     * unchanged.
     */
    suspend fun openVmFaultTicket(
        contentDescription: String,
        contentCode: String,
        hasNfc: Boolean
    ): ResultWrapper<Response<TicketClusteredResponse>> {


        // Credit amount, credit time and machine address are set explicitly to null because a
        // fault report carries no credit data. The event log is still attached.
        val request = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "FAULT",
            ticketProblemType = contentCode,
            ticketNotes = contentDescription,
            ticketCreditAmount = null,
            ticketCreditTimestamp = null,
            sendEvents = false,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = hasNfc.toString(),
            smartphoneOsVersion = Build.VERSION.RELEASE,
            macAddressVendingMachine = null,
            loggableEvents = returnListOfLoggableEventsForCreditTicket()
        )

        return safeApiCall { HttpClientSelector.smartVendingApi.openVmFaultTicket(request) }
    }

    /**
     * Opens a SOLD_OUT ticket for the fridge at bleAddress. It has no problem type or notes, and
     * the optional product list is sent as productsPurchased.
     */
    suspend fun openFridgeProductSoldOutTicket(
        hasNfc: Boolean,
        bleAddress: String,
        fridgeProductList: List<String>? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {


        val request = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "SOLD_OUT",
            ticketProblemType = null,
            ticketNotes = null,
            ticketCreditAmount = null,
            ticketCreditTimestamp = null,
            sendEvents = false,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = hasNfc.toString(),
            smartphoneOsVersion = Build.VERSION.RELEASE,
            macAddressVendingMachine = bleAddress,
            loggableEvents = returnListOfLoggableEventsForCreditTicket(),
            productsPurchased = fridgeProductList
        )
        return safeApiCall { HttpClientSelector.smartVendingApi.openFridgeSoldOutTicket(request) }
    }

    /**
     * Reads all stored log entries and converts them through EventsLog.eventModelAdapter. Each
     * call opens its own default Realm instance and closes it when use returns, so the converted
     * list is built before the instance is closed. The !! requires getLogEntries to return
     * non-null; otherwise the request-building caller throws before any network call.
     */
    private fun returnListOfLoggableEventsForCreditTicket(): List<EventModel>? {
        Realm.getDefaultInstance().use {
            return EventsLog.eventModelAdapter(LogDAO.getLogEntries(it)!!)
        }
    }

    /**
     * Fetches the machines linked to the user and current wallet brand. The result feeds
     * parseVmList.
     */
    suspend fun getUserVmList() : ResultWrapper<VmListResponse> {
        return safeApiCall {
            HttpClientSelector.smartVendingApi.getVmList(
                requestHelper.composeBaseQueryParam(),
                UserDAO.getUserId(),
                UserWalletDAO.getCurrentWalletBrand(),
            )
        }
    }

    /**
     * Maps each machine item to VmFaultModel in order. The server's vmSerialNumber fills the
     * macAddress field, so code reading macAddress on these models gets the serial number.
     */
    fun parseVmList(vmList : List<VmListItem>) : List<VmFaultModel> {
        return vmList.map {
            VmFaultModel(
                macAddress = it.vmSerialNumber,
                title = it.vmDescription,
                urlIcon = it.vmTypeIconUrl,
                officeCode = it.vmOfficeCod,
                officeDescription = it.vmOfficeDes
            )
        }
    }

    /**
     * Fetches the user's ticket history for the current wallet brand. Its ticket items can be
     * passed to parseTickets.
     */
    suspend fun getSupportHistory() : ResultWrapper<TicketHistoryResponse> {
        return safeApiCall {
            HttpClientSelector.smartVendingApi.getTicketHistory(
                requestHelper.composeBaseQueryParam(),
                UserDAO.getUserId(),
                UserWalletDAO.getCurrentWalletBrand(),
            )
        }
    }

    /**
     * Builds TicketModel instances but returns them typed as BaseTicketModel, so callers see only
     * the base type. Every field is copied as is, in input order.
     */
    fun parseTickets(openTickets: List<TicketItem>) : List<BaseTicketModel> {
        return openTickets.map {
            TicketModel(
                ticketDate = it.ticketDate,
                ticketType = it.ticketType,
                ticketSubtype = it.ticketSubtype,
                ticketNotes = it.ticketNotes,
                ticketStatus = it.ticketStatus,
                ticketCreditAmount = it.ticketCreditAmount,
                ticketSerialNumberVm = it.ticketSerialNumberVm,
                ticketProducts = it.ticketProducts,
                additionalData = it.additionalData
            )
        }
    }

    /**
     * Fetches fridge transactions for the user and current wallet brand, using the shared base
     * query parameters.
     */
    suspend fun getFridgeTransactions(): ResultWrapper<FridgeTransactionResponse> {
        return safeApiCall {
            HttpClientSelector.smartVendingApi.getFridgeTransactions(
                requestHelper.composeBaseQueryParam(),
                UserDAO.getUserId(),
                UserWalletDAO.getCurrentWalletBrand(),
            )
        }

    }

    /**
     * Unlike the other fetches, this one sends the fridge's bleAddress instead of a wallet brand.
     * The catalog it returns is read by both parseFridgeProducts and convertFilterList.
     */
    suspend fun getFridgeCatalog(bleAddress: String): ResultWrapper<FridgeReportCatalogResponse> {
        return safeApiCall {
            HttpClientSelector.smartVendingApi.getFridgeCatalog(
                requestHelper.composeBaseQueryParam(),
                UserDAO.getUserId(),
                bleAddress
            )
        }
    }

    /**
     * Turns the catalog's product list into FridgeProductItem models. A null list gives an empty
     * result, not an error.
     */
    fun parseFridgeProducts(response: FridgeReportCatalogResponse): List<FridgeProductItem> {
        val list = mutableListOf<FridgeProductItem>()
        response.fridgeProductsList?.forEach {
            // fridgeProdDes fills both title and shortDescription, and the category description
            // goes into description. Fields the catalog lacks are set to null. Each item starts
            // neither sold out nor filtered out, so any such state has to be applied later.
            list.add(
                FridgeProductItem(
                    title = it.fridgeProdDes,
                    description = it.fridgeProdCategoryDes,
                    priceInCents = it.fridgeProdPrice,
                    productTag = it.fridgeProdCod,
                    imageUrl = it.fridgeProductImgUrl,
                    productInformation = null,
                    productCode = null,
                    nutritionalInfo = null,
                    productVM = null,
                    indexOfSelection = null,
                    category = it.fridgeProdCategoryCod,
                    colorCode = it.fridgeProdCategoryColor,
                    factor = null,
                    shortDescription = it.fridgeProdDes,
                    isSoldOut = false,
                    isFilteredOut = false
                )
            )
        }
        return list
    }

    /**
     * Turns the catalog's category list into filter chips. A null category list gives an empty
     * list.
     */
    fun convertFilterList(response: FridgeReportCatalogResponse): List<FilterModel> {
        val list = mutableListOf<FilterModel>()
        response.fridgeProductCategoriesList?.forEach {
            list.add(
                FilterModel(
                    productCategoryCod = it.productCategoryCod,
                    title = it.productCategoryDes,
                    colorHex = it.productCategoryColor,
                )
            )
        }
        // toList returns a read-only List copy, so callers cannot add to the builder list through
        // the result.
        return list.toList()
    }


    /**
     * Looks up a single fridge product by its tag, optionally within a refill session.
     */
    suspend fun getFridgePurchaseItem(
        productTag: String,
        sessionToken: Long? = null
    ): ResultWrapper<FridgePurchaseItemResponse> {
        return safeApiCall {
            HttpClientSelector.smartVendingApi.getFridgePurchaseItem(
                queryMap = requestHelper.composeBaseQueryParam(),
                token = UserDAO.getOAuthTokens()["accessToken"] as String,
                userId = UserDAO.getUserId(),
                walletBrand = UserWalletDAO.getCurrentWalletBrand(),
                productTag = productTag,
                refillSessionId = sessionToken
            )
        }
    }

    /**
     * Maps a purchased-item response to FridgeSoldProducts. The session token comes from the
     * caller, not from the response, so the caller must pass the same session that was used in the
     * lookup.
     */
    fun convertProduct(
        response: FridgePurchaseItemResponse,
        transactionId: String? = null,
        sessionToken: Long?
    ): FridgeSoldProducts {
        return FridgeSoldProducts(
            prodTag = response.fridgeProdTag,
            productDescription = response.fridgeProdDes,
            imageUrl = response.fridgeProdImgUrl,
            price = response.fridgeProdPrice,
            refillSessionId = sessionToken,
            productQuantity = response.fridgeProdQuantity
        )
    }

    /**
     * Opens a ticket about an e-commerce PO order. It uses the EcommercePOTicketClustered body,
     * which has no ticket category or problem type, and sends only the common header, notes, phone
     * data, order ids and both dates.
     */
    suspend fun openTicketClusteredForEcommercePO(
        orderId: String,
        contentDescription: String? = null,
        orderNumber: String,
        orderDate: Long? = null,
        delieveryDate: Long? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {

        // Only orderId and orderNumber are required. Notes and the two dates may be null and are
        // passed through as null.
        val requestBody = EcommercePOTicketClustered(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            notes = contentDescription,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            orderId = orderId,
            orderNumber = orderNumber,
            order_del_date = delieveryDate,
            order_creation_date = orderDate
        )

        return safeApiCall {
            HttpClientSelector.smartVendingApi.openTicketClusteredForEcommercePO(
                body = requestBody
            )
        }
    }


    /**
     * Opens a ticket about an e-commerce purchase using the EcommercePurchaseTicketClustered body.
     * Every order detail is optional except that orderDate and deliveryDate must be supplied, even
     * when null.
     */
    suspend fun openTicketClusteredForEcommercePurchase(
        orderId: String? = null,
        orderDate: Long?,
        deliveryDate: Long?,
        creditAmount: Double? = null,
        contentDescription: String? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {
        val requestBody = EcommercePurchaseTicketClustered(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            notes = contentDescription,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            orderId = orderId,
            creationDate = orderDate,
            deliveryDate = deliveryDate,
            creditAmount = creditAmount,
        )
        return safeApiCall {
            HttpClientSelector.smartVendingApi.openTicketClusteredForEcommercePurchase(
                requestBody
            )
        }
    }

    /**
     * Opens a PAGOPA_PURCHASE ticket. No event log is attached and supportNfc is null, so this
     * request carries no device-capability or log data.
     */
    suspend fun openTicketClusteredForPagoPa(
        orderId: String? = null,
        deliveryDate: Long?,
        creditAmount: Double? = null,
        contentDescription: String? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {

        val requestBody = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "PAGOPA",
            ticketProblemType = "PAGOPA_PURCHASE",
            ticketNotes = contentDescription,
            ticketCreditAmount = creditAmount,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = null,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            notificationId = orderId,
            deliveryDate = deliveryDate,
        )
        return safeApiCall {
            HttpClientSelector.smartVendingApi.openTicketClusteredForPagoPa(
                requestBody
            )
        }
    }

    /**
     * Opens an OCS_PRODUCT_SUPPLY ticket with an optional amount. orderDate is sent as
     * creationDate, and no event log is attached.
     */
    suspend fun openTicketClusteredForOcsProductDispensing(
        orderId: String? = null,
        orderDate: Long? = null,
        creditAmount: Double? = null,
        contentDescription: String? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {

        val requestBody = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "OCS",
            ticketProblemType = "OCS_PRODUCT_SUPPLY",
            ticketNotes = contentDescription,
            ticketCreditAmount = creditAmount,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = null,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            notificationId = null,
            creationDate = orderDate,
            orderId = orderId
        )
        return safeApiCall {
            HttpClientSelector.smartVendingApi.openTicketClusteredForOcsProductDispensing(
                requestBody
            )
        }
    }

    /**
     * Opens an OCS_PURCHASE ticket. It sends order and delivery dates but no credit amount, which
     * is what sets it apart from the supply ticket above.
     */
    suspend fun openTicketClusteredForOcsPkgPurchase(
        orderId: String? = null,
        orderDate: Long? = null,
        deliveryDate: Long? = null,
        contentDescription: String? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {

        val requestBody = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "OCS",
            ticketProblemType = "OCS_PURCHASE",
            ticketNotes = contentDescription,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = null,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            notificationId = null,
            deliveryDate = deliveryDate,
            creationDate = orderDate,
            orderId = orderId,
        )
        return safeApiCall {
            HttpClientSelector.smartVendingApi.openTicketClusteredForOcsPkgPurchase(
                requestBody
            )
        }
    }

    /**
     * Opens a GIFT_CARD_PURCHASE ticket. The card identifier goes into the code field and the
     * purchase date into creationDate, while orderId and deliveryDate are set explicitly to null.
     */
    suspend fun openTicketClusteredForGiftCard(
        cardId: String? = null,
        purchaseDate: Long? = null,
        contentDescription: String? = null,
        creditAmount: Double? = null,
        quantity: Int? = null
    ): ResultWrapper<Response<TicketClusteredResponse>> {

        val requestBody = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "GIFT_CARD",
            ticketProblemType = "GIFT_CARD_PURCHASE",
            ticketNotes = contentDescription,
            ticketCreditAmount = creditAmount,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = null,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            notificationId = null,
            deliveryDate = null,
            creationDate = purchaseDate,
            orderId = null,
            quantity = quantity,
            code = cardId
        )
        return safeApiCall {
            HttpClientSelector.smartVendingApi.openTicketClusteredForGiftCard(
                requestBody
            )
        }
    }


    /**
     * Opens a CREDIT_TICKET_RESTAURANT ticket. Date, description, amount and quantity are
     * required; id and emettitor are optional.
     */
    suspend fun openTicketClusteredForMealVoucher(
        date: String,
        contentDescription: String,
        amount: Double,
        quantity: Int,
        id: String? = null,
        emettitor: String? = null
    ): ResultWrapper<Response<TicketClusteredResponse>>{

        val requestBody = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "CREDIT",
            ticketProblemType = "CREDIT_TICKET_RESTAURANT",
            ticketNotes = contentDescription,
            ticketCreditAmount = amount,
            ticketCreditTimestamp = date,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = null,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            notificationId = null,
            deliveryDate = null,
            orderId = id,
            quantity = quantity,
            code = emettitor
        )
        return safeApiCall { HttpClientSelector.smartVendingApi.openTicketClusteredForMealVoucher(requestBody) }
    }

    /**
     * Opens a CREDIT_SATISPAY ticket with amount, notes and order id. supportNfc is null, so the
     * NFC capability is not reported even though the event log is attached.
     */
    suspend fun openSatispayCreditProblemTicket(
        amount: Double,
        selectedDateTime: Calendar,
        note: String,
        forceSend: Boolean,
        orderId: String,
    ): ResultWrapper<Response<TicketClusteredResponse>> {
        val requestBody = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "CREDIT",
            ticketProblemType = "CREDIT_SATISPAY",
            ticketNotes = note,
            ticketCreditAmount = amount,
            ticketCreditTimestamp = selectedDateTime.timeInMillis.toString(),
            sendEvents = forceSend,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = null,
            smartphoneOsVersion = Build.VERSION.RELEASE,
            loggableEvents = returnListOfLoggableEventsForCreditTicket(),
            orderId = orderId
        )

        return safeApiCall {
            HttpClientSelector.smartVendingApi.openSatispayCreditProblemTicket(requestBody)
        }
    }

    /**
     * Sends the same CREDIT_SATISPAY problem type as openSatispayCreditProblemTicket, but posts to
     * checkSatispayReport. It sends only the time and NFC support, with sendEvents false.
     */
    suspend fun checkSatispayReport(
        selectedDateTime: Calendar,
        hasNfc: Boolean
    ): ResultWrapper<Response<TicketClusteredResponse>> {
        val request = TicketClusteredRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            appKey = requestHelper.composeAppKeyParam(),
            appCrc = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            userId = UserDAO.getUserId(),
            walletBrand = UserWalletDAO.getCurrentWalletBrand(),
            ticketCategory = "CREDIT",
            ticketProblemType = "CREDIT_SATISPAY",
            ticketCreditTimestamp = selectedDateTime.timeInMillis.toString(),
            sendEvents = false,
            smartphoneBrand = Build.BRAND,
            smartphoneModel = Build.MODEL,
            supportNfc = hasNfc.toString(),
            smartphoneOsVersion = Build.VERSION.RELEASE,
            loggableEvents = returnListOfLoggableEventsForCreditTicket()
        )
        return safeApiCall { HttpClientSelector.smartVendingApi.checkSatispayReport(request) }
    }

}
