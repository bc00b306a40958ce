/*
 * Sends QR-code verification, transaction recovery and wallet requests to the vending server, and
 * maps network models into the app's cart and wallet models. Each request is built from
 * RequestHelper's common parameters plus a user id from UserDAO, then sent through
 * HttpClientSelector.smartVendingApi inside safeApiCall, so results come back as a ResultWrapper.
 * Recovery reads pending transactions from RecoveryManager, raises SyncCreditWithServerNew's
 * recovery flag only for the duration of the call, and records those transactions as sent only
 * when the server answers with Success. Local credit changes are written through RealmManager on
 * the default Realm instance.
 */
package com.renrafen.vending.repository

import com.renrafen.vending.manager.thread.SyncCreditWithServerNew
import com.renrafen.vending.manager.transactions.RecoveryManager
import com.renrafen.vending.model.dto.UserWallet
import com.renrafen.vending.model.dto.UserWalletResponse
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.ui.micro_market.new_mk_models.MicroMarketShoppingCartDetailModel
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.LoggableEvents
import com.renrafen.vending.util.logger.logdatamodel.RecoveryErrorData
import com.renrafen.vending.util.logger.logdatamodel.RecoverySuccessData
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.MicroMarketShoppingCartDetail
import com.renrafen.vending.util.network.models.RecoveryTransactionRequest
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.ServiceData
import com.renrafen.vending.util.network.models.VerifyQrCodeRequest
import com.renrafen.vending.util.network.models.VerifyQrCodeResponse
import io.realm.Realm
import java.math.BigDecimal
import javax.inject.Inject
import kotlin.io.use
import retrofit2.HttpException

class QrCodeRepository @Inject constructor(
    smartVendingApi: SmartVendingApi,
    private val requestHelper: RequestHelper,
) : BaseRepository() {

	/**
	 * Fills the shared request fields, then attaches the scanned payload; action and walletBrand
	 * are passed through as given, including null.
	 */
	suspend fun verifyQrCode(qrCode: String, action : String?, walletBrand : String?): ResultWrapper<VerifyQrCodeResponse> {
		val verifyQrCodeRequest = VerifyQrCodeRequest(
			appVersion = requestHelper.composeAppVersionParam(),
			appKey = requestHelper.composeAppKeyParam(),
			appCrc = requestHelper.composeAppCrcParam(),
			language = requestHelper.composeLanguageParam(),
			deviceId = requestHelper.composeDeviceIdParam(),
			brand = requestHelper.composeBrandParam(),
			clientTimestamp = requestHelper.composeClientTimestampParam(),
			userId = UserDAO.getUserId(),
			qrCodeData = qrCode,
			qrCodeAction = action,
			walletBrand = walletBrand
		)
		// Any call failure is returned as a ResultWrapper value, which callers must branch on.
		return safeApiCall {
			HttpClientSelector.smartVendingApi.verifyQrCode(verifyQrCodeRequest)
		}
	}

	/**
	 * Fields are copied one to one; the cart detail stays null when the server sends none,
	 * otherwise each entry is converted by parseMicroMarketShoppingCartDetail.
	 */
	fun parseServiceData(serviceData: ServiceData): ServiceDataModel {
		return ServiceDataModel(
			microMarketSerialNumber = serviceData.microMarketSerialNumber,
			microMarketName = serviceData.microMarketName,
			microMarketShoppingCartTotalAmount = serviceData.microMarketShoppingCartTotalAmount,
			microMarketCashPoint = serviceData.microMarketCashPoint,
			microMarketShoppingCartDetail = serviceData.microMarketShoppingCartDetail?.let { parseMicroMarketShoppingCartDetail(it) }
		)
	}

	/**
	 * The selected quantity starts equal to the available quantity, so an item with quantity 3
	 * begins with 3 selected. An empty list yields an empty list, and the result is mutable so
	 * callers can change it.
	 */
	fun parseMicroMarketShoppingCartDetail(list: List<MicroMarketShoppingCartDetail>): MutableList<MicroMarketShoppingCartDetailModel> {
		return list.map {
			MicroMarketShoppingCartDetailModel(
				microMarketProdCod = it.microMarketProdCod,
				microMarketProdDes = it.microMarketProdDes,
				microMarketProdImgUrl = it.microMarketProdImgUrl,
				microMarketProdPrice = it.microMarketProdPrice,
				microMarketProdQuantity = it.microMarketProdQuantity,
				microMarketProdLocation = it.microMarketProdLocation,
				microMarketProdSelection = it.microMarketProdSelection,
				microMarketProdQuantitySelected = it.microMarketProdQuantity
			)
		}.toMutableList()
	}

	/**
	 * Returns false when no user is logged in or the send did not succeed. Returns true when
	 * nothing is pending or the server accepted the batch.
	 */
	suspend fun recoveryTransactions(): Boolean {
		val userId  = UserDAO.getLoggedUserId() ?: return false

		val transactionsToBeRecover = RecoveryManager.retrieveTransactionNotSent()
		// With an empty pending list, no request is sent and no events are logged.
		if(transactionsToBeRecover.transactionToSend.isEmpty()) {
			return true
		}

		val request = RecoveryTransactionRequest(
			appVersion = requestHelper.composeAppVersionParam(),
			appKey = requestHelper.composeAppKeyParam(),
			appCrc = requestHelper.composeAppCrcParam(),
			language = requestHelper.composeLanguageParam(),
			deviceId = requestHelper.composeDeviceIdParam(),
			brand =  requestHelper.composeBrandParam(),
			clientTimestamp = requestHelper.composeClientTimestampParam(),
			userId = userId,
			transactionToRecover= transactionsToBeRecover.transactionToSend
		)

		// The flag is raised just before the network call and lowered as soon as safeApiCall
		// returns, so SyncCreditWithServerNew can see that a recovery is in flight.
		SyncCreditWithServerNew.setRecoveryRunning(true)
		val result = safeApiCall {
			HttpClientSelector.smartVendingApi.recoveryTransactions(request)
		}
		SyncCreditWithServerNew.setRecoveryRunning(false)

		// RECOVERY_START is logged after the call has finished, with the same list whatever the
		// outcome.
		EventsLog.logEvent(
			LoggableEvents.Events.RECOVERY_START,
			RecoverySuccessData(transactionToRecover = transactionsToBeRecover.transactionToSend)
		)

		if (result is ResultWrapper.Success) {
			// Only a Success result records these ids as sent. On any other result nothing is
			// saved here, so the ids are not marked.
			RecoveryManager.saveTransactionSent(transactionsToBeRecover.transactionIds)

			EventsLog.logEvent(
				LoggableEvents.Events.RECOVERY_SUCCESS,
				RecoverySuccessData(transactionToRecover = transactionsToBeRecover.transactionToSend)
			)
			return true
		} else {
			// A result that is neither Success nor Error returns false without logging anything.
			if (result is ResultWrapper.Error) {
				val error = result.error
				// HTTP 507 responses are not logged as recovery errors
				if (error !is HttpException || error.code() != 507) {
					EventsLog.logEvent(
						LoggableEvents.Events.RECOVERY_ERROR,
						RecoveryErrorData(transactionToRecover = transactionsToBeRecover.transactionToSend, errorCode = error.message))
				}
			}
		}
		return false
	}

	/**
	 * Realm.use closes the instance after the suspended update finishes. The current epoch time in
	 * milliseconds is stored alongside the new credit.
	 */
	suspend fun updateLocalWalletCredit(newCredit: BigDecimal) {
		Realm.getDefaultInstance().use { realm ->
			RealmManager.suspendUpdateLocalCredit(newCredit, System.currentTimeMillis(), realm)
		}
	}

	/**
	 * Query parameters come from composeBaseQueryParam rather than the individual compose calls
	 * used above. bleNamePrefix is omitted by callers who do not need it, and the result type is
	 * whatever safeApiCall wraps.
	 */
	suspend fun getWallet(walletBrand: String?, bleName: String?, bleNamePrefix: String? = null) = safeApiCall {
			HttpClientSelector.smartVendingApi.getWallet(
				queryParam = requestHelper.composeBaseQueryParam(),
				userId = UserDAO.getUserId(),
				walletBrand = walletBrand,
				bleName = bleName,
				bleNamePrefix = bleNamePrefix,
			)
	}

	/**
	 * Every response field is copied onto a fresh UserWallet, and null values pass through
	 * unchanged. The three exceptions are the one-click, ticket-history and real-time-refund
	 * flags, which fall back to false.
	 */
	fun parseWallet(response: UserWalletResponse): UserWallet {
		val userWallet = UserWallet()
		userWallet.walletBrand = response.walletBrand
		userWallet.walletLocalNamePrefix = response.walletLocalNamePrefix
		userWallet.walletCredit = response.walletCredit
		userWallet.walletFreeVend = response.walletFreeVend
		userWallet.walletFreeVendCold = response.walletFreeVendCold
		userWallet.walletFreeVendSnack = response.walletFreeVendSnack
		userWallet.walletFreeVendMixed = response.walletFreeVendMixed
		userWallet.walletFreeVendNonFood = response.walletFreeVendNonFood
		userWallet.walletFreeRecycle = response.walletFreeRecycle
		userWallet.walletName = response.walletName
		userWallet.walletCountryCode = response.walletCountryCode
		userWallet.walletCurrencyCode = response.walletCurrencyCode
		userWallet.walletDecimalPlaces = response.walletDecimalPlaces
		userWallet.walletOnlineRechargeStep = response.walletOnlineRechargeStep
		userWallet.walletDefaultOnlineRechargeStep = response.walletDefaultOnlineRechargeStep
		userWallet.walletOnlineRechargeMaxStepNum = response.walletOnlineRechargeMaxStepNum
		userWallet.walletMicroCreditStep = response.walletMicroCreditStep
		userWallet.walletOnlineRechargeService = response.walletOnlineRechargeService
		userWallet.walletRechargeServiceWorksWithNotification = response.walletRechargeServiceWorksWithNotification
		// If the server omits this flag, the wallet treats one-click recharge as unsupported.
		userWallet.walletOnlineRechargeServiceSupportOneClick = response.walletOnlineRechargeServiceSupportOneClick ?: false
		userWallet.walletHasCardNfc = response.walletHasCardNfc
		userWallet.walletServices = response.walletServices
		userWallet.walletPrivacy = response.walletPrivacy
		userWallet.walletMaxVmCredit = response.walletMaxVmCredit
		userWallet.walletMaxVmCreditPagoPa = response.walletMaxVmCreditPagoPa
		userWallet.walletPrivacyConsentThreshold = response.walletPrivacyConsentThreshold
		userWallet.walletHasCallFriendSession = response.walletHasCallFriendSession
		userWallet.walletMainOfficeCod = response.walletMainOfficeCod
		userWallet.walletBrandLogoUrl = response.walletBrandLogoUrl
		userWallet.walletFridgeReservationMode = response.walletFridgeReservationMode
		userWallet.walletCurrentFridgeReservationId = response.walletCurrentFridgeReservationId
		userWallet.walletPromoCounter = response.walletPromoCounter
		userWallet.walletTicketAutomationEnabled = response.walletTicketAutomationEnabled
		userWallet.walletTicketAutomationRequestTimeout = response.walletTicketAutomationRequestTimeout
		userWallet.walletTicketAutomationNetworkIssueThreshold = response.walletTicketAutomationNetworkIssueThreshold
		// A missing ticket-history value is stored as false, not null.
		userWallet.walletHasTicketHistory = response.walletHasTicketHistory ?: false
		// A missing real-time-refund value is stored as false, matching the other defaulted flags.
		userWallet.walletOnlineRechargeServiceSupportTicketRealTimeRefund = response.walletOnlineRechargeServiceSupportTicketRealTimeRefund ?: false
		userWallet.walletServicesList = response.walletServicesList
		userWallet.walletMaxAmount = response.walletMaxAmount
		return userWallet
	}
}
