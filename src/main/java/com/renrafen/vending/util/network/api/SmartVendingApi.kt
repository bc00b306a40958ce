package com.renrafen.vending.util.network.api

import com.renrafen.vending.model.dto.UserWalletResponse
import com.renrafen.vending.util.network.models.BaseResponse
import com.renrafen.vending.util.network.models.ConfirmPinCodeRequest
import com.renrafen.vending.util.network.models.DbBackupRequest
import com.renrafen.vending.util.network.models.BindNfcCardRequest
import com.renrafen.vending.util.network.models.PushTokenRequest
import com.renrafen.vending.util.network.models.RecoveryTransactionRequest
import com.renrafen.vending.util.network.models.RecoveryTransactionsResponse
import com.renrafen.vending.util.network.models.SessionLogRequest
import com.renrafen.vending.util.network.models.SwitchWalletRequest
import com.renrafen.vending.util.network.models.VerifyQrCodeRequest
import com.renrafen.vending.util.network.models.VerifyQrCodeResponse
import com.renrafen.vending.util.network.models.WalletPrivacyRequest
import com.renrafen.vending.util.network.models.RecaptchaStatusRequest
import com.renrafen.vending.util.network.models.RecaptchaStatusResponse
import com.renrafen.vending.util.network.models.SetPhoneNumberRequest
import com.renrafen.vending.util.network.models.SetPhoneNumberResponse
import com.renrafen.vending.util.network.models.UserRegistrationRequest
import com.renrafen.vending.util.network.models.UserRegistrationResponse
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.Maybe
import retrofit2.http.Header
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import com.renrafen.vending.util.network.models.UpdateUserPinRequest
import com.renrafen.vending.util.network.models.LoginRequest
import com.renrafen.vending.util.network.models.DeviceIdRequest
import com.renrafen.vending.util.network.models.CheckAppVersionResponse
import com.renrafen.vending.util.network.models.AdditionalResultRequest
import com.renrafen.vending.model.dto.LoginWithOAuth2Response

/** The app's server. */
interface SmartVendingApi {

    @POST("log/session")
    fun sendSessionLog(@Body request: SessionLogRequest): Observable<BaseResponse>

    @POST("transactions/recovery")
    fun sendRecoveryTransactions(@Body request: RecoveryTransactionRequest): Observable<RecoveryTransactionsResponse>

    @POST("transactions/recovery")
    suspend fun recoveryTransactions(@Body request: RecoveryTransactionRequest): RecoveryTransactionsResponse

    @POST("qrcode/verify")
    suspend fun verifyQrCode(@Body request: VerifyQrCodeRequest): VerifyQrCodeResponse

    @GET("wallet")
    suspend fun getWallet(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(BLE_NAME_PARAM) bleName: String?,
        @Query(BLE_NAME_PREFIX) bleNamePrefix: String?
    ): UserWalletResponse

    @POST("wallet/privacy")
    fun updateWalletPrivacy(@Body request: WalletPrivacyRequest): Observable<BaseResponse>

    @POST("wallet/switch")
    fun switchWallet(@Body request: SwitchWalletRequest): Observable<BaseResponse>

    @POST("wallet/nfc-card")
    suspend fun bindNfcCard(@Body request: BindNfcCardRequest): BaseResponse

    @POST("push/token")
    fun sendPushToken(@Body request: PushTokenRequest): Observable<BaseResponse>

    @POST("backup/db")
    fun sendDbBackup(@Body request: DbBackupRequest): Observable<BaseResponse>

    @POST("user/recaptcha-status")
    fun getRecaptchaStatus(@Body request: RecaptchaStatusRequest): Single<RecaptchaStatusResponse>

    @POST("user/registration")
    fun userRegistration(@Body request: UserRegistrationRequest): Maybe<UserRegistrationResponse>

    @POST("user/phone-number")
    fun setPhoneNumber(@Header("Authorization") authorization: String, @Body request: SetPhoneNumberRequest): Observable<SetPhoneNumberResponse>

    @GET("app/version")
    fun checkAppVersion(@QueryMap queryParam: Map<String, String>): Observable<CheckAppVersionResponse>

    @POST("oauth2/token")
    fun loginWithCredentials(@Body request: LoginRequest): Observable<LoginWithOAuth2Response>

    @POST("integrity/verify")
    fun checkAdditionalResult(@Header("Authorization") authorization: String, @Body request: AdditionalResultRequest): Observable<BaseResponse>

    @POST("user/device-id")
    fun confirmDeviceId(@Body request: DeviceIdRequest): Observable<BaseResponse>

    @POST("user/pin-code")
    fun updateUserPin(@Header("Authorization") authorization: String, @Body request: UpdateUserPinRequest): Observable<BaseResponse>

    @POST("user/confirm-pin")
    fun confirmPinCode(@Body request: ConfirmPinCodeRequest): Observable<LoginWithOAuth2Response>
}
