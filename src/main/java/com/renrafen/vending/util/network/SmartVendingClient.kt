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

/** The server calls as RxJava observables, for the callers that subscribe to them. */
object SmartVendingClient {

    fun sendSessionLog(context: Context, events: List<EventModel>): Observable<BaseResponse> =
        Observable.defer {
            HttpClientSelector.smartVendingApi.sendSessionLog(SessionLogRequest(context, UserDAO.getLoggedUserId(), events))
        }

    fun sendRecoveryTransactions(
        context: Context, userId: String?, transactions: ArrayList<TransactionEntity>
    ): Observable<RecoveryTransactionsResponse> = Observable.defer {
        val helper = RequestHelper(context)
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
        HttpClientSelector.smartVendingApi.updateWalletPrivacy(WalletPrivacyRequest(context, UserDAO.getLoggedUserId(), walletId, bleName, privacy))
    }

    fun switchWallet(context: Context, brand: String): Observable<BaseResponse> = Observable.defer {
        HttpClientSelector.smartVendingApi.switchWallet(SwitchWalletRequest(context, UserDAO.getLoggedUserId(), brand))
    }

    fun sendPushToken(context: Context, userId: String, token: String): Observable<BaseResponse> =
        Observable.defer { HttpClientSelector.smartVendingApi.sendPushToken(PushTokenRequest(context, userId, token)) }

    fun sendDbBackup(
        context: Context, userId: String, hasNfc: Boolean, transactions: List<LastTransactionRealm>
    ): Observable<BaseResponse> = Observable.defer {
        HttpClientSelector.smartVendingApi.sendDbBackup(DbBackupRequest(context, userId, hasNfc, transactions))
    }

    fun getRecaptchaStatus(
        context: Context, requestType: String, requestId: Boolean, countryIsoCode: String?, phoneNumber: String
    ): Single<RecaptchaStatusResponse> = Single.defer {
        HttpClientSelector.smartVendingApi.getRecaptchaStatus(RecaptchaStatusRequest(context, requestType, requestId, countryIsoCode, phoneNumber))
    }

    fun userRegistration(
        context: Context, phoneNumber: String, countryIsoCode: String, userPrivacy: UserPrivacyAndTermsModel?,
        recaptchaToken: String?, skipCheckDeviceId: Boolean
    ): Maybe<UserRegistrationResponse> = Maybe.defer {
        HttpClientSelector.smartVendingApi.userRegistration(
            UserRegistrationRequest(context, phoneNumber, countryIsoCode, userPrivacy, "false", recaptchaToken, skipCheckDeviceId)
        )
    }

    /** Gives an account signed up through Facebook its phone number; a PIN is sent to it. */
    fun setPhoneNumber(
        context: Context, userId: String, phoneNumber: String, countryIsoCode: String, userPrivacy: UserPrivacyAndTermsModel?,
        accessToken: String, recaptchaToken: String?
    ): Observable<SetPhoneNumberResponse> = Observable.defer {
        HttpClientSelector.smartVendingApi.setPhoneNumber(
            "Bearer $accessToken", SetPhoneNumberRequest(context, userId, phoneNumber, countryIsoCode, userPrivacy, recaptchaToken)
        )
    }

    fun checkAppVersion(context: Context): Observable<CheckAppVersionResponse> = Observable.defer {
        HttpClientSelector.smartVendingApi.checkAppVersion(RequestHelper(context).composeBaseQueryParam())
    }

    fun loginWithCredentials(
        context: Context, mobile: String, pinCode: String, hasNfc: Boolean, isBiometric: Boolean, auto: Boolean, countryIsoCode: String?
    ): Observable<LoginWithOAuth2Response> = Observable.defer {
        HttpClientSelector.smartVendingApi.loginWithCredentials(LoginRequest(context, mobile, pinCode, hasNfc, isBiometric, auto, countryIsoCode))
    }

    /** The server's verification of a Play Integrity token; its errors come as a CompositeException of the cause, as the callers read them. */
    fun checkAdditionalResult(
        context: Context, integrityToken: String, accessToken: String, userId: String, operation: String?
    ): Observable<BaseResponse> = Observable.defer {
        HttpClientSelector.smartVendingApi.checkAdditionalResult(
            "Bearer $accessToken", AdditionalResultRequest(context, integrityToken, userId, operation)
        )
    }.onErrorResumeNext { e: Throwable -> Observable.error(CompositeException(e)) }

    fun confirmDeviceId(context: Context): Observable<BaseResponse> = Observable.defer {
        HttpClientSelector.smartVendingApi.confirmDeviceId(DeviceIdRequest(context))
    }

    /** Sets the logged user's own PIN. */
    fun updateUserPin(context: Context, pinCode: String): Observable<BaseResponse> = Observable.defer {
        HttpClientSelector.smartVendingApi.updateUserPin(
            "Bearer ${UserDAO.getAccessToken()}", UpdateUserPinRequest(context, UserDAO.getLoggedUserId(), pinCode)
        )
    }

    /** Confirms a phone number with the PIN sent to it by SMS; the answer logs its user in. */
    fun confirmPinCode(context: Context, phoneNumber: String, pinCode: String, userId: String?): Observable<LoginWithOAuth2Response> =
        Observable.defer { HttpClientSelector.smartVendingApi.confirmPinCode(ConfirmPinCodeRequest(context, phoneNumber, pinCode, userId)) }
}
