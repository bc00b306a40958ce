/*
 * Wraps each endpoint of the Retrofit API in an RxJava source, and builds the request from the
 * context, the logged user and the current wallet. Every call goes through a defer, so nothing is
 * read or sent when a method is called. The client, the user id and the wallet brand are read when
 * a caller subscribes, and each new subscription, such as a retry, reads them again and sends a
 * new request. An exception thrown while the request is being built reaches the subscriber's
 * onError, the same way a network error does.
 */
package com.renrafen.vending.util.network

import android.content.Context
import com.renrafen.vending.model.dto.TransactionEntity
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import com.renrafen.vending.model.dto.WalletPrivacyAndTermsModel
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.logger.logdatamodel.EventModel
import com.renrafen.vending.util.network.models.BaseResponse
import com.renrafen.vending.util.network.models.ConfirmPinCodeRequest
import com.renrafen.vending.util.network.models.DbBackupRequest
import com.renrafen.vending.util.network.models.PushTokenRequest
import com.renrafen.vending.util.network.models.RecoveryTransactionRequest
import com.renrafen.vending.util.network.models.RecoveryTransactionsResponse
import com.renrafen.vending.util.network.models.SessionLogRequest
import com.renrafen.vending.util.network.models.SwitchWalletRequest
import com.renrafen.vending.util.network.models.WalletPrivacyRequest
import com.renrafen.vending.model.dto.UserPrivacyAndTermsModel
import com.renrafen.vending.util.network.models.RecaptchaStatusRequest
import com.renrafen.vending.util.network.models.RecaptchaStatusResponse
import com.renrafen.vending.util.network.models.SetPhoneNumberRequest
import com.renrafen.vending.util.network.models.SetPhoneNumberResponse
import com.renrafen.vending.util.network.models.UserRegistrationRequest
import com.renrafen.vending.util.network.models.UserRegistrationResponse
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import com.renrafen.vending.util.network.models.UpdateUserPinRequest
import com.renrafen.vending.util.network.models.LoginRequest
import com.renrafen.vending.util.network.models.DeviceIdRequest
import com.renrafen.vending.util.network.models.CheckAppVersionResponse
import com.renrafen.vending.util.network.models.AdditionalResultRequest
import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import com.renrafen.vending.model.dto.ServicesListResponse
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.util.network.models.PromoResponse
import com.renrafen.vending.util.network.models.LoyaltyCatalogResponse
import com.renrafen.vending.model.dto.SatispayFinalizeResponse
import com.renrafen.vending.model.dto.SatispayInitResponse
import com.renrafen.vending.model.dto.XPayFinalizeResponse
import com.renrafen.vending.model.dto.XPayInitResponse
import com.renrafen.vending.model.dto.XpayPaymentsMethodResponse
import com.renrafen.vending.util.network.models.CloudpaymentsFinalizeResponse
import com.renrafen.vending.util.network.models.CloudpaymentsInitResponse
import com.renrafen.vending.util.network.models.CloudpaymentsOneClickPaymentsResponse
import com.renrafen.vending.util.network.models.OnlinePaymentRequest
import io.reactivex.Completable
import java.math.BigDecimal
import com.renrafen.vending.util.network.models.HtmlContentResponse
import android.app.Activity
import com.renrafen.vending.ui.survey.model.SurveyInAppModel
import com.renrafen.vending.util.network.models.SurveyStatusRequest
import com.renrafen.vending.util.network.models.SurveyStatusResponse
import com.renrafen.vending.util.network.models.PurchaseDetailResponse
import com.renrafen.vending.util.network.models.PromoRequest

/** The server calls as RxJava observables, for the callers that subscribe to them. */
object SmartVendingClient {

    /**
     * EventsLog.sendSessionLogToServer subscribes to this on the io scheduler, deletes its entries
     * on success and unmarks them on error, so this call must signal its outcome through onNext or
     * onError.
     */
    fun sendSessionLog(context: Context, events: List<EventModel>): Observable<BaseResponse> =
        Observable.defer {
            // The logged user id is read at subscription, not when the method was called, so a log
            // sent after a change of user carries the new id.
            HttpClientSelector.smartVendingApi.sendSessionLog(SessionLogRequest(context, UserDAO.getLoggedUserId(), events))
        }

    /**
     * The user id comes from the caller, not from UserDAO, unlike most calls here.
     */
    fun sendRecoveryTransactions(
        context: Context, userId: String?, transactions: ArrayList<TransactionEntity>
    ): Observable<RecoveryTransactionsResponse> = Observable.defer {
        // A single helper supplies all the common fields for this request, and all of them are
        // computed at subscription, so a retry sends a freshly computed client timestamp.
        val helper = RequestHelper(context)
        // The fields are passed by position, so this order must match RecoveryTransactionRequest's
        // constructor; swapping two fields of the same type would still compile.
        HttpClientSelector.smartVendingApi.sendRecoveryTransactions(
            RecoveryTransactionRequest(
                helper.composeAppVersionParam(), helper.composeAppKeyParam(), helper.composeAppCrcParam(),
                helper.composeLanguageParam(), helper.composeDeviceIdParam(), helper.composeBrandParam(),
                helper.composeClientTimestampParam(), userId, transactions
            )
        )
    }

    fun updateWalletPrivacy(
        context: Context, privacy: WalletPrivacyAndTermsModel?, bleName: String?, walletId: String? = null
    ): Observable<BaseResponse> = Observable.defer {
        // walletId defaults to null, and bleName and privacy may be null too; all three are passed
        // on as they are.
        HttpClientSelector.smartVendingApi.updateWalletPrivacy(WalletPrivacyRequest(context, UserDAO.getLoggedUserId(), walletId, bleName, privacy))
    }

    fun switchWallet(context: Context, brand: String): Observable<BaseResponse> = Observable.defer {
        // The brand is the caller's argument and not UserWalletDAO's current brand, so this
        // request doesn't depend on the local wallet state.
        HttpClientSelector.smartVendingApi.switchWallet(SwitchWalletRequest(context, UserDAO.getLoggedUserId(), brand))
    }

    /**
     * This takes the caller's user id, not the logged user from UserDAO.
     */
    fun sendPushToken(context: Context, userId: String, token: String): Observable<BaseResponse> =
        Observable.defer { HttpClientSelector.smartVendingApi.sendPushToken(PushTokenRequest(context, userId, token)) }

    fun sendDbBackup(
        context: Context, userId: String, hasNfc: Boolean, transactions: List<LastTransactionRealm>
    ): Observable<BaseResponse> = Observable.defer {
        // The request is built only at subscription from the list object passed here, so it holds
        // the list's contents at that time.
        HttpClientSelector.smartVendingApi.sendDbBackup(DbBackupRequest(context, userId, hasNfc, transactions))
    }

    fun getRecaptchaStatus(
        context: Context, requestType: String, requestId: Boolean, countryIsoCode: String?, phoneNumber: String
    ): Single<RecaptchaStatusResponse> = Single.defer {
        // A Single, so it gives one response or an error and never completes empty; requestId and
        // the other arguments are passed on unchanged.
        HttpClientSelector.smartVendingApi.getRecaptchaStatus(RecaptchaStatusRequest(context, requestType, requestId, countryIsoCode, phoneNumber))
    }

    fun userRegistration(
        context: Context, phoneNumber: String, countryIsoCode: String, userPrivacy: UserPrivacyAndTermsModel?,
        recaptchaToken: String?, skipCheckDeviceId: Boolean
    ): Maybe<UserRegistrationResponse> = Maybe.defer {
        // A Maybe, so a subscriber must also handle completion without a value, besides success
        // and error.
        HttpClientSelector.smartVendingApi.userRegistration(
            UserRegistrationRequest(context, phoneNumber, countryIsoCode, userPrivacy, "false", recaptchaToken, skipCheckDeviceId)
        )
    }

    /** Gives an account signed up through Facebook its phone number; a PIN is sent to it. */
    fun setPhoneNumber(
        context: Context, userId: String, phoneNumber: String, countryIsoCode: String, userPrivacy: UserPrivacyAndTermsModel?,
        accessToken: String, recaptchaToken: String?
    ): Observable<SetPhoneNumberResponse> = Observable.defer {
        // The token passed in is sent as "Bearer <token>", and UserDAO's stored token is not read,
        // so the call works with a token the caller has just received.
        HttpClientSelector.smartVendingApi.setPhoneNumber(
            "Bearer $accessToken", SetPhoneNumberRequest(context, userId, phoneNumber, countryIsoCode, userPrivacy, recaptchaToken)
        )
    }

    fun checkAppVersion(context: Context): Observable<CheckAppVersionResponse> = Observable.defer {
        // Only the base query params are sent, and no user or wallet state is read.
        HttpClientSelector.smartVendingApi.checkAppVersion(RequestHelper(context).composeBaseQueryParam())
    }

    fun loginWithCredentials(
        context: Context, mobile: String, pinCode: String, hasNfc: Boolean, isBiometric: Boolean, auto: Boolean, countryIsoCode: String?
    ): Observable<LoginWithOAuth2Response> = Observable.defer {
        // All the login flags and the possibly null countryIsoCode go into LoginRequest unchanged.
        HttpClientSelector.smartVendingApi.loginWithCredentials(LoginRequest(context, mobile, pinCode, hasNfc, isBiometric, auto, countryIsoCode))
    }

    /** The server's verification of a Play Integrity token; its errors come as a CompositeException of the cause, as the callers read them. */
    fun checkAdditionalResult(
        context: Context, integrityToken: String, accessToken: String, userId: String, operation: String?
    ): Observable<BaseResponse> = Observable.defer {
        // The error mapping sits outside the defer, so it also wraps errors thrown while the
        // request is being built. For example, an HTTP 401 arrives as a CompositeException whose
        // exceptions list holds just that HttpException.
        HttpClientSelector.smartVendingApi.checkAdditionalResult(
            "Bearer $accessToken", AdditionalResultRequest(context, integrityToken, userId, operation)
        )
    }.onErrorResumeNext { e: Throwable -> Observable.error(CompositeException(e)) }

    fun confirmDeviceId(context: Context): Observable<BaseResponse> = Observable.defer {
        // The request is built from the context alone, with no user id or token.
        HttpClientSelector.smartVendingApi.confirmDeviceId(DeviceIdRequest(context))
    }

    /** Sets the logged user's own PIN. */
    fun updateUserPin(context: Context, pinCode: String): Observable<BaseResponse> = Observable.defer {
        // The access token and the user id are both read at subscription, so a token refreshed
        // between the call and the subscription is the one sent.
        HttpClientSelector.smartVendingApi.updateUserPin(
            "Bearer ${UserDAO.getAccessToken()}", UpdateUserPinRequest(context, UserDAO.getLoggedUserId(), pinCode)
        )
    }

    /** Confirms a phone number with the PIN sent to it by SMS; the answer logs its user in. */
    fun confirmPinCode(context: Context, phoneNumber: String, pinCode: String, userId: String?): Observable<LoginWithOAuth2Response> =
        Observable.defer { HttpClientSelector.smartVendingApi.confirmPinCode(ConfirmPinCodeRequest(context, phoneNumber, pinCode, userId)) }

    /** The current wallet's services whose type matches serviceType (a regex), or all of them. */
    fun getServicesList(context: Context, manualInsert: Boolean?, serviceType: String?): Single<ServicesListResponse> = Single.defer {
        // The wallet brand is the current one at subscription, so resubscribing after a wallet
        // switch lists the new wallet's services; a null manualInsert or serviceType is passed on
        // as null.
        HttpClientSelector.smartVendingApi.getServicesList(
            RequestHelper(context).composeBaseQueryParam(), UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), manualInsert, serviceType
        )
    }

    /** The current wallet's promotions. */
    fun getPromo(context: Context): Observable<PromoResponse> = Observable.defer {
        // The user and the brand are read on each subscription, so running the same Observable
        // again after a switch returns the other wallet's promotions.
        HttpClientSelector.smartVendingApi.getPromo(RequestHelper(context).composeBaseQueryParam(), UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand())
    }

    /** The current wallet's loyalty catalog. */
    fun getLoyaltyCatalog(context: Context): Observable<LoyaltyCatalogResponse> = Observable.defer {
        // This sends the same query params as getPromo, with the user and brand read at
        // subscription.
        HttpClientSelector.smartVendingApi.getLoyaltyCatalog(RequestHelper(context).composeBaseQueryParam(), UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand())
    }

    /** Sends the session's events kept in memory (EventsLog.sessionEvents) at once. */
    fun sendLogEvents(context: Context, events: List<EventModel>, closeSession: Boolean): Completable =
        sendSessionLog(context, events).ignoreElements()

    /** The current wallet's saved XPay methods, and whether it takes Google Pay. */
    fun getXpayOneClickPayments(context: Context): Single<XpayPaymentsMethodResponse> = Single.defer {
        // Only the user and brand are filled in; every other OnlinePaymentRequest field keeps its
        // default.
        HttpClientSelector.smartVendingApi.getXpayOneClickPayments(OnlinePaymentRequest(context, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand()))
    }

    /**
     * A Completable, so only completion or an error reaches the subscriber and any response body
     * is dropped.
     */
    fun deleteXpayOneClick(context: Context, userId: String, walletBrand: String?, contractNumber: String?): Completable = Completable.defer {
        // The user and brand come from the caller, so a saved method can be removed for a wallet
        // other than the current one.
        HttpClientSelector.smartVendingApi.deleteXpayOneClick(OnlinePaymentRequest(context, userId, walletBrand, contractNumber = contractNumber))
    }

    /** Opens an XPay payment of the amount (in the wallet's currency) on the current wallet. */
    fun initXpayPayment(context: Context, amount: String, paymentMethod: String?): Single<XPayInitResponse> = Single.defer {
        // BigDecimal(amount) parses the string at subscription: "2.50" becomes 2.50 with scale 2.
        // A string such as "2,50" throws NumberFormatException, which goes to onError and not to
        // the caller.
        HttpClientSelector.smartVendingApi.initXpayPayment(
            OnlinePaymentRequest(context, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), BigDecimal(amount), paymentMethod = paymentMethod)
        )
    }

    /** Has the server check an XPay order paid of the amount (whole units) and credit it. */
    fun finalizeXpayPayments(
        context: Context, amount: Long, codTrans: String?, serviceType: String?, contractNumber: String?, cardBrand: String?, pan: String?
    ): Single<XPayFinalizeResponse> = Single.defer {
        // BigDecimal.valueOf(amount) has scale 0, so 5 is sent as 5 and not as 5.00, unlike the
        // cents conversion in satispayInit.
        HttpClientSelector.smartVendingApi.finalizeXpayPayments(OnlinePaymentRequest(
            context, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), BigDecimal.valueOf(amount), codTrans = codTrans,
            serviceType = serviceType, contractNumber = contractNumber, cardBrand = cardBrand, pan = pan
        ))
    }

    /** Opens a Satispay payment of the amount in cents. */
    fun satispayInit(context: Context, amount: Int, paymentMethod: String): Single<SatispayInitResponse> = Single.defer {
        // BigDecimal.valueOf(amount, 2) turns cents into units: 250 becomes 2.50 and 5 becomes
        // 0.05.
        HttpClientSelector.smartVendingApi.satispayInit(OnlinePaymentRequest(
            context, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), BigDecimal.valueOf(amount.toLong(), 2), paymentMethod = paymentMethod
        ))
    }

    fun satispayFinalize(context: Context, paymentId: String?): Single<SatispayFinalizeResponse> = Single.defer {
        // Only the payment id is added to the logged user and the current brand; a null paymentId
        // is sent as null.
        HttpClientSelector.smartVendingApi.satispayFinalize(
            OnlinePaymentRequest(context, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), paymentId = paymentId)
        )
    }

    /**
     * The user and brand are the caller's arguments here and in the next two Cloudpayments calls,
     * not UserDAO's or the current wallet's.
     */
    fun getCloudpaymentsOneClickPayment(context: Context, userId: String, walletBrand: String?): Single<CloudpaymentsOneClickPaymentsResponse> =
        Single.defer { HttpClientSelector.smartVendingApi.getCloudpaymentsOneClickPayment(OnlinePaymentRequest(context, userId, walletBrand)) }

    /**
     * The token picks the saved card to delete and may be null; the Completable signals only
     * completion or an error.
     */
    fun deleteCloudpaymentsOneClick(context: Context, userId: String, walletBrand: String?, token: String?): Completable =
        Completable.defer { HttpClientSelector.smartVendingApi.deleteCloudpaymentsOneClick(OnlinePaymentRequest(context, userId, walletBrand, token = token)) }

    /**
     * No amount is sent at this step; the amount and currency go in finalizeCloudPayment.
     */
    fun cloudpaymentsInit(context: Context, userId: String, walletBrand: String?): Single<CloudpaymentsInitResponse> =
        Single.defer { HttpClientSelector.smartVendingApi.cloudpaymentsInit(OnlinePaymentRequest(context, userId, walletBrand)) }

    /** Has the server check a Cloudpayments payment (a transaction of its screen, or a saved card's token) and credit it. */
    fun finalizeCloudPayment(
        context: Context, userId: String, walletBrand: String?, token: String?, transactionId: Long?, amount: BigDecimal, currency: String,
        oneClickInvoiceId: String?
    ): Single<CloudpaymentsFinalizeResponse> = Single.defer {
        // These fields are passed by position after the brand (amount, currency, token,
        // transactionId, oneClickInvoiceId), so the order must match OnlinePaymentRequest's
        // constructor; which of token and transactionId is null depends on the caller's path.
        HttpClientSelector.smartVendingApi.finalizeCloudPayment(OnlinePaymentRequest(
            context, userId, walletBrand, amount, currency, token, transactionId, oneClickInvoiceId
        ))
    }

    /** The privacy policy of a wallet brand. */
    fun getWalletPrivacyPolicy(context: Context, walletBrand: String): Observable<HtmlContentResponse> = Observable.defer {
        // The brand is a parameter, so the policy of any wallet can be fetched, not only the
        // current one's.
        HttpClientSelector.smartVendingApi.getWalletPrivacyPolicy(RequestHelper(context).composeBaseQueryParam(), walletBrand)
    }

    /** Reports what the user did with a survey question: viewed, skipped, answered (a rating, a text or option ids)... */
    fun updateSurveyStatus(
        activity: Activity, userId: String, surveyId: Int, status: SurveyInAppModel.SurveyStatus,
        ratingResult: Int? = null, answer: String? = null, answerIdsList: List<Int>? = null
    ): Single<SurveyStatusResponse> = Single.defer {
        // status.name sends the enum constant's name as text, so renaming a constant changes the
        // value the server gets. Rating, answer and ids default to null and are sent as null when
        // unused.
        HttpClientSelector.smartVendingApi.updateSurveyStatus(
            RequestHelper(activity).composeBaseQueryParam(), UserWalletDAO.getCurrentWalletBrand(),
            SurveyStatusRequest(userId, surveyId, status.name, ratingResult, answer, answerIdsList)
        )
    }

    /** The products of a purchase. */
    fun getPurchaseDetail(context: Context, transactionId: String): Single<PurchaseDetailResponse> = Single.defer {
        // No separate user id argument is passed; the query params come from
        // composeBaseQueryParamWithUser, and transactionId picks the purchase.
        HttpClientSelector.smartVendingApi.getPurchaseDetail(RequestHelper(context).composeBaseQueryParamWithUser(), transactionId)
    }

    /** Asks for a promotion of the current wallet; the answer's message tells the outcome. */
    fun requestPromo(context: Context, promoId: Int, promoType: String?, rewardAmount: String?): Observable<BaseResponse> = Observable.defer {
        // rewardAmount is a string that is passed on as is and not parsed here; promoType may be
        // null.
        HttpClientSelector.smartVendingApi.requestPromo(
            PromoRequest(context, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), promoId, promoType, rewardAmount)
        )
    }

    /** A promotion's detail page. */
    fun getPromoDetail(context: Context, promoId: Int): Observable<HtmlContentResponse> = Observable.defer {
        // Unlike requestPromo, this sends no user or wallet, only the base query params and the
        // promo id.
        HttpClientSelector.smartVendingApi.getPromoDetail(RequestHelper(context).composeBaseQueryParam(), promoId)
    }
}
