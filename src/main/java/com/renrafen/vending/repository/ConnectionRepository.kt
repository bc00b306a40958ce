/*
 * Serves the home and connection screens by reading the logged user's data from local Realm
 * storage and by calling the remote vending API. The offline-vend check and the last-purchase
 * receipt each open the default Realm instance inside a use block, so it is closed when the block
 * returns or throws. Wallet banners are built in two steps: getWalletServices walks the wallet's
 * service priority items in order, and generateBannerItems adds the matching rows and then removes
 * rows whose service definition repeats. The suspend methods build their parameters with the
 * inherited requestHelper and run the call through the inherited safeApiCall, which returns a
 * ResultWrapper.
 */
package com.renrafen.vending.repository

import com.renrafen.vending.R
import com.renrafen.vending.manager.bluetooth.VmModeManager
import com.renrafen.vending.model.ReceiptItem
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.dto.NotificationsResponse
import com.renrafen.vending.model.dto.PromoPreviewResponse
import com.renrafen.vending.model.singlerow.WalletServicesRow
import com.renrafen.vending.model.type.TypeTransaction
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.entity.WalletServicePriorityItemsRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.NetworkConnectionMonitor.Network
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.SkipRegistrationStepNewRequest
import com.renrafen.vending.util.network.models.SkipRegistrationStepNewResponse
import com.renrafen.vending.util.toFormattedAmount

import io.realm.Realm

import javax.inject.Inject

/**
 * The three constructor dependencies are passed straight to BaseConnectionRepository;
 * requestHelper and safeApiCall used below come from that base class.
 */
class ConnectionRepository @Inject constructor(
    smartVendingApi: SmartVendingApi,
    requestHelper: RequestHelper,
    vmModeManager: VmModeManager,
) : BaseConnectionRepository(smartVendingApi, requestHelper, vmModeManager){

    // Decides whether a new vend must be blocked because of too many or too old offline transactions
    fun shouldStopForOfflineTransactions(vm: VendingMachine, currentTransactionId: Int): Boolean {
        // Every early return below still closes the Realm instance, because it sits inside the use
        // block.
        Realm.getDefaultInstance().use {
            // The transaction list is read before the user check, but it is only used after the
            // connectivity rules have passed.
            val transactionList = RealmManager.getLastTransactionForCheckOffline(it, currentTransactionId)
            // With no logged user there are no limits to check, so the vend is blocked.
            val loggedUser = RealmManager.getLoggedUser(it) ?: return true
            // vendOffline is the number of offline transactions allowed; when it is missing the
            // allowance is 0.
            var maxOfflineTransactions = loggedUser.vendOffline?.toInt() ?: 0
            val deleteAccountDate = loggedUser.deleteAccountDate

            // While the device has no network, the vend is blocked if offline vending is not
            // allowed at all (allowance 0) or if the account has a deletion date set.
            if ((maxOfflineTransactions == 0 && !Network.isConnected())
                ||
                (!Network.isConnected() && deleteAccountDate != null)
            ) return true

            // An empty list is reached only when the device is connected, or when it is offline
            // with a non-zero allowance and no deletion date; either way the vend is allowed.
            if (transactionList.isEmpty()) return false
            val transactionsCount = transactionList.size
            val offlineTimeoutSeconds = loggedUser.offlineTimeout?.toLong() ?: 0
            // The deadline is measured from the timestamp of the last element in the list, in
            // milliseconds, because it is compared with currentTimeMillis. For example, timestamp
            // 1,000,000 and offlineTimeout 600 seconds give 1,000,000 + 600 × 1000 = 1,600,000.
            val offlineDeadline =
                transactionList[transactionList.size - 1].timestamp.toLong() + (offlineTimeoutSeconds * 1000)
            // When the machine reports itself online and exactly one transaction is pending, the
            // vend is blocked whatever the limits are.
            if (vm.online && transactionsCount == 1) return true
            // Here the count is compared with the allowance, so with vendOffline 3 a third pending
            // transaction blocks. With an allowance of 0, any non-empty list also blocks here,
            // even while connected.
            if (transactionsCount >= maxOfflineTransactions) return true
            // Otherwise the vend is blocked once the deadline has passed. An offlineTimeout of 0
            // puts the deadline at the last transaction's own timestamp.
            return System.currentTimeMillis() >= offlineDeadline
        }
    }

    fun retrieveLastPurchaseList(): List<ReceiptItem.Local> {
        Realm.getDefaultInstance().use {
            // This throws if no user is logged in, so callers must call it only after login.
            val userId = UserDAO.getLoggedUserId()!!
            val fetchedData = RealmManager.getTransactionOfLastSession(userId, it)
            val list = mutableListOf<ReceiptItem.Local>()

            fetchedData.forEach { item ->
                if (item.type == TypeTransaction.PURCHASE) {
                    // The amount is the current credit minus the previous credit, so a purchase
                    // that lowers the credit gives a negative value. For example, previous 5.00
                    // and current 3.50 give -1.50.
                    val decimalPrice =
                        item.currentCredit.subtract(item.previousCredit)
                    val price = decimalPrice.toFormattedAmount()
                    list.add(
                        ReceiptItem.Local(
                            R.string.purchase_generic_name,
                            price,
                            decimalPrice
                        )
                    )

                    // A credit reversal with the same timestamp marks the purchase as refunded
                    val refund =
                        fetchedData.firstOrNull { filter -> filter.timestamp == item.timestamp && filter.type == TypeTransaction.CREDIT_REVERSAL }
                    if (refund != null) {
                        // The refund row shows the positive amount of the same purchase. For
                        // example, -1.50 gives 1.50, both as formatted text and as a decimal.
                        val refundPrice = decimalPrice.abs().toFormattedAmount()

                        list.add(
                            ReceiptItem.Local(
                                R.string.refund_generic_name,
                                refundPrice,
                                decimalPrice.abs()
                            )
                        )
                    }
                }
            }
            // Rows keep the order of the fetched transactions, and each refund row comes right
            // after its purchase; transactions of other types add no row.
            return list
        }
    }

    suspend fun skipRegistrationStep(
        registrationStatus: String
    ): ResultWrapper<SkipRegistrationStepNewResponse> {
        // The user id comes from UserDAO.getUserId, not getLoggedUserId. The remaining fields are
        // the standard app, device, language and timestamp parameters built by requestHelper.
        val request = SkipRegistrationStepNewRequest(
            appVersion = requestHelper.composeAppVersionParam(),
            keyApp = requestHelper.composeAppKeyParam(),
            crcKey = requestHelper.composeAppCrcParam(),
            language = requestHelper.composeLanguageParam(),
            deviceId = requestHelper.composeDeviceIdParam(),
            brand = requestHelper.composeBrandParam(),
            clientTimestamp = requestHelper.composeClientTimestampParam(),
            userId = UserDAO.getUserId(),
            registrationPhase = registrationStatus
        )
        // The request is sent through the API instance held by HttpClientSelector, not the one
        // passed to this repository's constructor.
        return safeApiCall {
            HttpClientSelector.smartVendingApi.skipRegistrationStep(request)
        }
    }

    fun updateLastConnectedBleAddress(bleAddress: String) {
        // The address is saved through UserDAO with no check on its format.
        UserDAO.saveLastConnectedBleAddress(bleAddress)
    }

    fun getWalletServices(currentWallet: WalletRealmEntity?): ArrayList<WalletServicesRow> {
        var services: ArrayList<WalletServicesRow> = arrayListOf()
        // A null wallet gives exactly one placeholder row, with service definition NO_WALLET and
        // no icon.
        if (currentWallet != null) {
            currentWallet.walletServicePriorityItems?.let {
                if (it.isNotEmpty()) {
                    // Items are handled in their stored priority order. Each call returns a new,
                    // deduplicated list that replaces services, so the banner order follows the
                    // priority order.
                    for (i in 0..it.size - 1) {
                        val singleService = it[i]
                        services = generateBannerItems(currentWallet, singleService, services)
                    }
                }
            }
        } else {
            services.add(
                WalletServicesRow(
                    title = R.string.main_page_bottom_subtitle_first_part,
                    subtitle = R.string.first_connection_message,
                    icon = null,
                    serviceDefinition = "NO_WALLET"
                )
            )
        }

        // services is never null here, so an empty result is returned as a fresh empty list.
        return if (services.isNullOrEmpty()) arrayListOf() else services
    }

    private fun generateBannerItems(
        myUserWallet: WalletRealmEntity,
        singleService: WalletServicePriorityItemsRealmEntity,
        services: ArrayList<WalletServicesRow>,
    ): ArrayList<WalletServicesRow> {
        // Only items whose banner flag is true add rows; a false or null flag adds nothing. Each
        // serviceType string is matched exactly, and a null or unknown type matches no branch.
        if (singleService.banner == true) {
            if (singleService.serviceType.equals("GIFT_CARD")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.gift_card_banner_title,
                        subtitle = R.string.gift_card_banner_message,
                        icon = R.drawable.mp_banner_artwork_giftcard,
                        serviceDefinition = "GIFT_CARD"
                    )
                )
            }
            if (singleService.serviceType.equals("MICRO_MARKET")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.micro_market_banner_title,
                        subtitle = R.string.micro_market_banner_message,
                        icon = R.drawable.mp_banner_artwork_micromarket,
                        serviceDefinition = "MICRO_MARKET"
                    )
                )
            }
            if (singleService.serviceType.equals("STARS")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.loyalty,
                        subtitle = R.string.stars_banner_message,
                        icon = R.drawable.mp_banner_artwork_stars,
                        serviceDefinition = "STARS"
                    )
                )
            }
            if (singleService.serviceType.equals("FRIDGE_CATALOG")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.service_fridge_product_title,
                        subtitle = R.string.service_fridge_product_subtitle,
                        icon = R.drawable.mp_banner_artwork_lista_prodotti,
                        serviceDefinition = "FRIDGE_CATALOG"
                    )
                )
            }
            if (singleService.serviceType.equals("ADDITIONAL_SERVICES")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.your_codes_banner_title,
                        subtitle = R.string.your_codes_banner_text,
                        icon = R.drawable.mp_banner_artwork_servizi,
                        serviceDefinition = "ADDITIONAL_SERVICES"

                    )
                )
            }
            if (singleService.serviceType.equals("TAKE5")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.break_booking_title,
                        subtitle = R.string.take_5_banner_message,
                        icon = R.drawable.mp_banner_artwork_take5,
                        serviceDefinition = "TAKE5"
                    )
                )
            }
            if (singleService.serviceType.equals("OTP_GENERATE")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.generate_otp_banner_title,
                        subtitle = R.string.generate_otp_banner_text,
                        icon = R.drawable.mp_banner_artwork_genera_otp,
                        serviceDefinition = "OTP_GENERATE"
                    )
                )
            }
            if (singleService.serviceType.equals("FRIDGE_RESERVATION")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.fridge_reservation_banner_title,
                        subtitle = R.string.fridge_reservation_banner_text,
                        icon = R.drawable.mp_banner_artwork_micromarket,
                        serviceDefinition = "FRIDGE_RESERVATION"
                    )
                )
            }
            // This type adds a row under the FRIDGE_RESERVATION definition. It adds a second row
            // under its own definition only when the wallet holds a non-empty current reservation
            // id. If an earlier item already added a FRIDGE_RESERVATION row, the deduplication
            // below drops the new generic row and keeps the earlier one.
            if (singleService.serviceType.equals("FRIDGE_OFFICE_RESERVATION")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.fridge_reservation_banner_title,
                        subtitle = R.string.fridge_reservation_banner_text,
                        icon = R.drawable.mp_banner_artwork_micromarket,
                        serviceDefinition = "FRIDGE_RESERVATION"
                    )
                )

                val additionalFridgeReservation = myUserWallet.walletCurrentFridgeReservationId
                if (!additionalFridgeReservation.isNullOrEmpty()) {
                    services.add(
                        WalletServicesRow(
                            title = R.string.fridge_reservation_banner_ok_title,
                            subtitle = R.string.fridge_reservation_banner_ok_description,
                            icon = R.drawable.mp_banner_artwork_micromarket,
                            serviceDefinition = "FRIDGE_OFFICE_RESERVATION"
                        )
                    )
                }
            }
            if (singleService.serviceType.equals("PAGOPA")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.pago_pa_name,
                        subtitle = R.string.ppa_banner_card_desc,
                        icon = R.drawable.mp_banner_artwork_pagopa_new,
                        serviceDefinition = "PAGOPA"
                    )
                )
            }
            if (singleService.serviceType.equals("SURVEY")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.survey_banner_title,
                        subtitle = R.string.survey_banner_description,
                        icon = R.drawable.mp_banner_artwork_survey,
                        serviceDefinition = "SURVEY"
                    )
                )
            }
            if (singleService.serviceType.equals("EDENRED")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.edenred_banner_title,
                        subtitle = R.string.edenred_banner_descr,
                        icon = R.drawable.mp_banner_edenred,
                        serviceDefinition = "EDENRED"
                    )
                )
            }
            if (singleService.serviceType.equals("ECOMMERCE")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.shop_online_service_title,
                        subtitle = R.string.shop_online_banner_description,
                        icon = R.drawable.mp_banner_artwork_shop_online,
                        serviceDefinition = "ECOMMERCE"
                    )
                )
            }
            // This banner reuses the edenred artwork, and so does the ASSIOPAY branch below.
            if (singleService.serviceType.equals("GASNET")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.gasnet_banner_title,
                        subtitle = R.string.gasnet_banner_desc,
                        icon = R.drawable.mp_banner_edenred,
                        serviceDefinition = "GASNET"
                    )
                )
            }
            // This row reuses the shop-online artwork that the ECOMMERCE banner also uses.
            if (singleService.serviceType.equals("PAY_WITH_QR")) {
                services.add(
                    WalletServicesRow(
                        title = R.string.market_service_title,
                        subtitle = R.string.market_service_desc,
                        icon = R.drawable.mp_banner_artwork_shop_online,
                        serviceDefinition = "PAY_WITH_QR"
                    )
                )
            }
            if (singleService.serviceType.equals("ASSIOPAY")) {
                services.add(
                        WalletServicesRow(
                            title = R.string.assiopay_banner_title,
                            subtitle = R.string.assiopay_banner_desc,
                            icon = R.drawable.mp_banner_edenred,
                            serviceDefinition = "ASSIOPAY"
                        )
                )
            }
        }
        // Keep only the first banner for each service definition
        return services.distinctBy { serviceItem -> serviceItem.serviceDefinition } as ArrayList<WalletServicesRow>
    }

    suspend fun getPromoInformation(): ResultWrapper<PromoPreviewResponse> {
        // The wallet brand and the logged user id are read from the DAOs and passed to the promo
        // preview call together with the base query parameters.
        val walletBrand = UserWalletDAO.getCurrentWalletBrand()
        val userId = UserDAO.getLoggedUserId()
        return safeApiCall {
            HttpClientSelector.smartVendingApi.getPromoPreview(
                requestHelper.composeBaseQueryParam(),
                userId,
                walletBrand
            )
        }
    }

    suspend fun getNewNotificationNumber(): ResultWrapper<NotificationsResponse> {
        // The token stays an empty string when no user is logged in or the id has no stored user.
        // If the stored token is null, toString turns it into the text "null".
        var accessToken = ""
        val userId = UserDAO.getLoggedUserId()
        userId?.let { id->
            Realm.getDefaultInstance().use {
                UserDAO.getUserById(id, it)?.let { user ->
                    accessToken = user.accessToken.toString()
                }
            }
        }
        // The token is sent as its own argument, next to the base query parameters that include
        // the user.
        return safeApiCall {
            HttpClientSelector.smartVendingApi.refreshNewNotificationNumber(
                requestHelper.composeBaseQueryParamWithUser(), accessToken
            )
        }
    }

    companion object {
        const val PELLEGRINI_BRAND_VALUE = "03"
    }

}
