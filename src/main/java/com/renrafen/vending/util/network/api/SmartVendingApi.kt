/*
 * Declares the Retrofit service interface through which the app reaches its server: each method
 * maps one HTTP call, with its path resolved against the base URL given when Retrofit builds the
 * interface. Two call styles coexist. RxJava methods (Observable, Single, Maybe, Completable)
 * build a cold source that sends the request only when subscribed, and again on each new
 * subscription. Suspend methods send the request when invoked and either return the decoded body
 * or throw, except those returning Response, which hand back the raw status for the caller to
 * inspect. Many methods combine a caller-built QueryMap with named query parameters.
 */
package com.renrafen.vending.util.network.api

import com.renrafen.vending.util.network.models.EcommercePOTicketClustered
import com.renrafen.vending.util.network.models.EcommercePurchaseTicketClustered
import com.renrafen.vending.util.network.models.EcommercePurchaseRequest
import com.renrafen.vending.model.dto.EcommerceOrderResponse
import com.renrafen.vending.util.network.models.FridgePurchaseItemResponse
import com.renrafen.vending.util.network.models.FridgeReportCatalogResponse
import com.renrafen.vending.util.network.models.FridgeTransactionResponse
import com.renrafen.vending.util.network.models.TicketClusteredRequest
import com.renrafen.vending.util.network.models.TicketClusteredResponse
import com.renrafen.vending.util.network.models.TicketHistoryResponse
import com.renrafen.vending.util.network.models.TransactionReportResponse
import com.renrafen.vending.util.network.models.VmListResponse
import retrofit2.Response
import com.renrafen.vending.model.dto.UserWalletResponse
import com.renrafen.vending.util.network.models.BaseResponse
import com.renrafen.vending.util.network.models.ConfirmPinCodeRequest
import com.renrafen.vending.util.network.models.DbBackupRequest
import com.renrafen.vending.util.network.models.BindNfcCardRequest
import com.renrafen.vending.util.network.models.PushTokenRequest
import com.renrafen.vending.util.network.models.SalePointsResponse
import com.renrafen.vending.util.network.models.RecoveryTransactionRequest
import com.renrafen.vending.util.network.models.RecoveryTransactionsResponse
import com.renrafen.vending.util.network.models.SessionLogRequest
import com.renrafen.vending.util.network.models.SwitchWalletRequest
import com.renrafen.vending.util.network.models.VerifyQrCodeRequest
import com.renrafen.vending.util.network.models.VerifyQrCodeResponse
import com.renrafen.vending.util.network.models.StartConnectionRequest
import com.renrafen.vending.util.network.models.StartConnectionResponse
import com.renrafen.vending.util.network.models.MakeConnectionRequest
import com.renrafen.vending.util.network.models.SkipRegistrationStepNewRequest
import com.renrafen.vending.util.network.models.SkipRegistrationStepNewResponse
import com.renrafen.vending.model.dto.PromoPreviewResponse
import com.renrafen.vending.model.dto.NotificationsResponse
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
import com.renrafen.vending.model.dto.ServicesListResponse
import com.renrafen.vending.util.network.models.PromoResponse
import com.renrafen.vending.util.network.models.LoyaltyCatalogResponse
import retrofit2.http.Path
import com.renrafen.vending.util.network.models.FridgeCartReservationProductListResponse
import com.renrafen.vending.util.network.models.UpdateFridgeCartResponse
import com.renrafen.vending.util.network.models.FridgeRequest
import com.renrafen.vending.util.network.models.FridgeCartPaymentMethodsResponse
import com.renrafen.vending.util.network.models.FridgeOfficeCartCheckoutResponse
import com.renrafen.vending.util.network.models.FridgeReservationCheckoutFinalizeResponse
import com.renrafen.vending.util.network.models.FridgeOfficeCartCheckoutFinalizeResponse
import com.renrafen.vending.util.network.models.AddPaymentMethodResponse
import com.renrafen.vending.util.network.models.FridgeReservationListResponse
import com.renrafen.vending.util.network.models.FridgeListResponse
import com.renrafen.vending.util.network.models.FridgeUserOfficesResponse
import com.renrafen.vending.util.network.models.FridgeProductListResponse
import com.renrafen.vending.util.network.models.CartUpdateRequest
import com.renrafen.vending.util.network.models.CartUpdateResponse
import com.renrafen.vending.util.network.models.MicroMarketProductListResponse
import com.renrafen.vending.util.network.models.VerifyOtpRequest
import com.renrafen.vending.util.network.models.VerifyOtpResponse
import com.renrafen.vending.util.network.models.SurveyStatusRequest
import com.renrafen.vending.util.network.models.SurveyStatusResponse
import com.renrafen.vending.util.network.models.SurveyListResponse
import com.renrafen.vending.util.network.models.PurchaseDetailResponse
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
import com.renrafen.vending.util.network.models.HtmlContentResponse
import com.renrafen.vending.util.network.models.PromoRequest

/** The app's server. */
interface SmartVendingApi {

    /**
     * Returns an Observable that emits the decoded BaseResponse once and completes, or signals an
     * error on a non-2xx status or network failure; the request is sent only on subscribe.
     */
    @POST("log/session")
    fun sendSessionLog(@Body request: SessionLogRequest): Observable<BaseResponse>

    /**
     * Same endpoint and body as recoveryTransactions below, exposed as an Observable so Rx callers
     * and coroutine callers can both send recovery transactions without converting between styles.
     */
    @POST("transactions/recovery")
    fun sendRecoveryTransactions(@Body request: RecoveryTransactionRequest): Observable<RecoveryTransactionsResponse>

    /**
     * Suspend twin of sendRecoveryTransactions: returns the body directly and throws Retrofit's
     * HttpException on a non-2xx status instead of emitting an error.
     */
    @POST("transactions/recovery")
    suspend fun recoveryTransactions(@Body request: RecoveryTransactionRequest): RecoveryTransactionsResponse

    /**
     * verifyQrCode and confirmQrCodePayment take the same request type and return the same
     * response type, differing only in path, so one request object can be reused for both calls.
     */
    @POST("qrcode/verify")
    suspend fun verifyQrCode(@Body request: VerifyQrCodeRequest): VerifyQrCodeResponse

    @POST("qrcode/confirm-payment")
    suspend fun confirmQrCodePayment(@Body request: VerifyQrCodeRequest): VerifyQrCodeResponse

    /**
     * Returns a StartConnectionResponse, while makeConnection below only returns a BaseResponse,
     * so any data the later call needs must come from this answer or from the caller.
     */
    @POST("connection/start")
    suspend fun startConnection(@Body request: StartConnectionRequest): StartConnectionResponse

    @POST("connection/make")
    suspend fun makeConnection(@Body request: MakeConnectionRequest): BaseResponse

    /**
     * Sends a SkipRegistrationStepNewRequest to the registration-step path; a non-2xx status
     * surfaces as a thrown exception.
     */
    @POST("user/registration-step")
    suspend fun skipRegistrationStep(@Body request: SkipRegistrationStepNewRequest): SkipRegistrationStepNewResponse

    /**
     * The QueryMap entries are written into the URL first, then the named parameters; a null
     * userId or walletBrand drops that parameter rather than sending an empty value.
     */
    @GET("promo/preview")
    suspend fun getPromoPreview(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String?,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?
    ): PromoPreviewResponse

    /**
     * The access token goes in the query string under ACCESS_TOKEN_PARAM, not in a header; it is
     * non-null, so it is always present in the request URL.
     */
    @GET("notifications/count")
    suspend fun refreshNewNotificationNumber(
        @QueryMap queryParam: Map<String, String>,
        @Query(ACCESS_TOKEN_PARAM) accessToken: String
    ): NotificationsResponse

    /**
     * userId is non-null and always sent, while walletBrand, bleName and bleNamePrefix are each
     * left out of the URL when null, so one method covers lookups with or without BLE data.
     */
    @GET("wallet")
    suspend fun getWallet(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(BLE_NAME_PARAM) bleName: String?,
        @Query(BLE_NAME_PREFIX) bleNamePrefix: String?
    ): UserWalletResponse

    /**
     * updateWalletPrivacy and switchWallet share the BaseResponse answer type, so an Rx caller can
     * handle both with the same success and error handling.
     */
    @POST("wallet/privacy")
    fun updateWalletPrivacy(@Body request: WalletPrivacyRequest): Observable<BaseResponse>

    @POST("wallet/switch")
    fun switchWallet(@Body request: SwitchWalletRequest): Observable<BaseResponse>

    /** Binds the office NFC card to the user: the answer is the card's sale point. */
    @POST("wallet/nfc-card")
    suspend fun bindNfcCard(@Body request: BindNfcCardRequest): SalePointsResponse

    /** The sale points whose name contains [name], or the one whose wallet's QR code is [code] (with that wallet only). */
    @GET("salepoints")
    suspend fun getSalePoints(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String,
        @Query("name") name: String?,
        @Query("code") code: String?
    ): SalePointsResponse

    /**
     * Each subscription to the returned Observable posts the push token again, so callers that
     * resubscribe send duplicate registrations.
     */
    @POST("push/token")
    fun sendPushToken(@Body request: PushTokenRequest): Observable<BaseResponse>

    /**
     * Posts a DbBackupRequest; the body type and its serialized size are decided by that class,
     * not here.
     */
    @POST("backup/db")
    fun sendDbBackup(@Body request: DbBackupRequest): Observable<BaseResponse>

    /**
     * Single emits exactly one RecaptchaStatusResponse or an error, which suits callers that chain
     * it into the registration call below.
     */
    @POST("user/recaptcha-status")
    fun getRecaptchaStatus(@Body request: RecaptchaStatusRequest): Single<RecaptchaStatusResponse>

    /**
     * Maybe emits the decoded registration response and completes, or signals an error;
     * subscribers must handle the error path as well as the success path.
     */
    @POST("user/registration")
    fun userRegistration(@Body request: UserRegistrationRequest): Maybe<UserRegistrationResponse>

    /**
     * The Authorization header is filled from the argument on each call and sent exactly as given,
     * so any scheme prefix must already be part of the string.
     */
    @POST("user/phone-number")
    fun setPhoneNumber(@Header("Authorization") authorization: String, @Body request: SetPhoneNumberRequest): Observable<SetPhoneNumberResponse>

    /**
     * Only the caller's query map is sent; with an empty map the request carries no query string
     * at all.
     */
    @GET("app/version")
    fun checkAppVersion(@QueryMap queryParam: Map<String, String>): Observable<CheckAppVersionResponse>

    /**
     * loginWithCredentials and confirmPinCode both answer with LoginWithOAuth2Response, so the
     * same token handling can process either result.
     */
    @POST("oauth2/token")
    fun loginWithCredentials(@Body request: LoginRequest): Observable<LoginWithOAuth2Response>

    /**
     * Sends the integrity token request to the server along with an explicit Authorization header
     * built by the caller.
     */
    @POST("integrity/verify")
    fun checkAdditionalResult(@Header("Authorization") authorization: String, @Body request: AdditionalResultRequest): Observable<BaseResponse>

    /**
     * Posts the DeviceIdRequest; only success or failure matters to callers, as the answer is a
     * BaseResponse.
     */
    @POST("user/device-id")
    fun confirmDeviceId(@Body request: DeviceIdRequest): Observable<BaseResponse>

    /**
     * As with setPhoneNumber, the header value is passed through untouched, so the caller owns its
     * format.
     */
    @POST("user/pin-code")
    fun updateUserPin(@Header("Authorization") authorization: String, @Body request: UpdateUserPinRequest): Observable<BaseResponse>

    @POST("user/confirm-pin")
    fun confirmPinCode(@Body request: ConfirmPinCodeRequest): Observable<LoginWithOAuth2Response>

    /**
     * Boolean and String filters are each dropped when null; when set, manualInsert is written as
     * the text true or false, so passing null means no filter rather than false.
     */
    @GET("services")
    fun getServicesList(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query("manualInsert") manualInsert: Boolean?,
        @Query("serviceType") serviceType: String?
    ): Single<ServicesListResponse>

    /**
     * getPromo and getLoyaltyCatalog share the same parameter shape: caller map, required userId,
     * optional walletBrand omitted when null.
     */
    @GET("promo")
    fun getPromo(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?
    ): Observable<PromoResponse>

    @GET("loyalty/catalog")
    fun getLoyaltyCatalog(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?
    ): Observable<LoyaltyCatalogResponse>

    /**
     * The service argument fills the {service} path segment, so one method serves every cart type:
     * for example service "fridge-reservation" turns the path into fridge-reservation/cart. The
     * serial is required; userId and walletBrand are optional.
     */
    @GET("{service}/cart")
    suspend fun getFridgeCart(
        @Path("service") service: String,
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String?,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(FRIDGE_SERIAL_NUMBER) serial: String
    ): FridgeCartReservationProductListResponse

    /**
     * Same {service}/cart path as getFridgeCart but as a POST with a FridgeRequest body; no userId
     * parameter is sent here, unlike the read call.
     */
    @POST("{service}/cart")
    suspend fun updateFridgeCart(
        @Path("service") service: String,
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(FRIDGE_SERIAL_NUMBER) serial: String,
        @Body request: FridgeRequest
    ): UpdateFridgeCartResponse

    /**
     * The cancel call carries no body, only the service segment, the caller map, an optional
     * walletBrand and the required serial.
     */
    @POST("{service}/cart/cancel")
    suspend fun cancelFridgeCart(
        @Path("service") service: String,
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(FRIDGE_SERIAL_NUMBER) serial: String
    ): UpdateFridgeCartResponse

    /**
     * Lists the payment methods under the same {service} prefix, keyed by the fridge serial
     * number.
     */
    @GET("{service}/payment-methods")
    suspend fun getFridgePaymentMethods(
        @Path("service") service: String,
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(FRIDGE_SERIAL_NUMBER) serial: String
    ): FridgeCartPaymentMethodsResponse

    /**
     * Checkout uses the {service} prefix and always decodes into FridgeOfficeCartCheckoutResponse,
     * whichever service string is passed.
     */
    @POST("{service}/checkout")
    suspend fun checkoutFridge(
        @Path("service") service: String,
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(FRIDGE_SERIAL_NUMBER) serial: String,
        @Body request: FridgeRequest
    ): FridgeOfficeCartCheckoutResponse

    /**
     * Unlike checkoutFridge, the finalize step has a fixed path per reservation type: this one for
     * fridge-reservation and the next for fridge-office-reservation, each with its own response
     * type.
     */
    @POST("fridge-reservation/checkout/finalize")
    suspend fun finalizeFridgeCheckout(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(FRIDGE_SERIAL_NUMBER) serial: String,
        @Body request: FridgeRequest
    ): FridgeReservationCheckoutFinalizeResponse

    /**
     * Office variant of the finalize call; it takes the same arguments as finalizeFridgeCheckout
     * and differs only in path and response type.
     */
    @POST("fridge-office-reservation/checkout/finalize")
    suspend fun finalizeFridgeOfficeCheckout(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(FRIDGE_SERIAL_NUMBER) serial: String,
        @Body request: FridgeRequest
    ): FridgeOfficeCartCheckoutFinalizeResponse

    /**
     * POST with no body: all inputs travel in the query string, and a null walletBrand is simply
     * left out.
     */
    @POST("payment-method")
    suspend fun addPaymentMethod(@QueryMap queryParam: Map<String, String>, @Query(WALLET_BRAND_PARAM) walletBrand: String?): AddPaymentMethodResponse

    /**
     * Finalize step that follows addPaymentMethod; it reuses FridgeRequest as its body and returns
     * only a BaseResponse.
     */
    @POST("payment-method/finalize")
    suspend fun finalizePaymentMethod(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Body request: FridgeRequest
    ): BaseResponse

    /**
     * Reads the user's fridge reservations from the caller map and an optional walletBrand.
     */
    @GET("fridge-reservation/list")
    suspend fun getFridgeReservationList(@QueryMap queryParam: Map<String, String>, @Query(WALLET_BRAND_PARAM) walletBrand: String?): FridgeReservationListResponse

    /**
     * Here walletBrand is non-null, unlike most calls in this interface, so it is always sent;
     * userId is dropped when null.
     */
    @GET("fridges")
    suspend fun getFridgeList(
        @QueryMap queryParam: Map<String, String>,
        @Query(USER_ID_PARAM) userId: String?,
        @Query(WALLET_BRAND_PARAM) walletBrand: String
    ): FridgeListResponse

    /**
     * Both filters are optional; passing null for serviceType requests offices without that
     * filter.
     */
    @GET("user/offices")
    suspend fun getUserOffices(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(SERVICE_TYPE) serviceType: String?
    ): FridgeUserOfficesResponse

    /**
     * The cart id is an Int, written in the URL as decimal text under the name shoppingCartId,
     * next to the required BLE name.
     */
    @GET("fridge/products")
    suspend fun getFridgeProductList(
        @QueryMap queryParam: Map<String, String>,
        @Query(BLE_NAME_PARAM) bleName: String,
        @Query("shoppingCartId") cartId: Int
    ): FridgeProductListResponse

    /**
     * Adds or updates a product in the fridge cart identified by BLE name; micromarket carts use
     * the same CartUpdateRequest and CartUpdateResponse types.
     */
    @POST("fridge/cart")
    suspend fun updateFridgeProductOnCart(
        @QueryMap queryParam: Map<String, String>,
        @Query(BLE_NAME_PARAM) bleName: String,
        @Body request: CartUpdateRequest
    ): CartUpdateResponse

    /**
     * Micromarket products are looked up by the MK_SERIAL_NUMBER parameter, which must be non-null
     * here.
     */
    @GET("micromarket/products")
    suspend fun getMicroMarketProductList(
        @QueryMap queryParam: Map<String, String>,
        @Query(MK_SERIAL_NUMBER) serial: String
    ): MicroMarketProductListResponse

    /**
     * Unlike the product list call, the serial here is nullable and is left out of the query
     * string when null.
     */
    @POST("micromarket/cart")
    suspend fun updateMicroMarketCart(
        @QueryMap queryParam: Map<String, String>,
        @Query(MK_SERIAL_NUMBER) serial: String?,
        @Body request: CartUpdateRequest
    ): CartUpdateResponse

    /**
     * Verifies an OTP with the request body, plus the caller map and optional walletBrand in the
     * query string.
     */
    @POST("otp/verify")
    suspend fun verifyOtp(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Body request: VerifyOtpRequest
    ): VerifyOtpResponse

    /**
     * Returns a Single, not a suspend result, so this status update runs only when subscribed,
     * unlike the other survey calls.
     */
    @POST("survey/status")
    fun updateSurveyStatus(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Body request: SurveyStatusRequest
    ): Single<SurveyStatusResponse>

    /**
     * The mode parameter is required and sent under SURVEY_ACCESS_MODE; getSurveyList and
     * closeSurvey use the same key.
     */
    @GET("survey")
    suspend fun getSurveyList(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(SURVEY_ACCESS_MODE) mode: String
    ): SurveyListResponse

    /**
     * POST with no body: the survey to close is identified only through the query parameters.
     */
    @POST("survey/close")
    suspend fun closeSurvey(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query(SURVEY_ACCESS_MODE) mode: String
    ): BaseResponse

    /**
     * notificationId is an Int converted to decimal text; both it and status are required.
     */
    @POST("notifications/status")
    suspend fun updateNotificationStatus(
        @QueryMap queryParam: Map<String, String>,
        @Query(NOTIFICATION_ID) notificationId: Int,
        @Query(STATUS) status: String
    ): BaseResponse

    /**
     * Fetches a single purchase's details by transactionId as a Single that emits once or errors.
     */
    @GET("transactions/purchase")
    fun getPurchaseDetail(@QueryMap queryParam: Map<String, String>, @Query("transactionId") transactionId: String): Single<PurchaseDetailResponse>

    /**
     * Every XPay, Satispay and Cloudpayments call posts the same OnlinePaymentRequest type; each
     * provider has an init path and a finalize path, and two also have one-click list and delete
     * paths.
     */
    @POST("xpay/one-click")
    fun getXpayOneClickPayments(@Body request: OnlinePaymentRequest): Single<XpayPaymentsMethodResponse>

    /**
     * Completable ignores any response body and only reports completion on a 2xx status or an
     * error otherwise.
     */
    @POST("xpay/one-click/delete")
    fun deleteXpayOneClick(@Body request: OnlinePaymentRequest): Completable

    /**
     * Starts an XPay payment; the matching finalizeXpayPayments call below takes the same request
     * type.
     */
    @POST("xpay/init")
    fun initXpayPayment(@Body request: OnlinePaymentRequest): Single<XPayInitResponse>

    @POST("xpay/finalize")
    fun finalizeXpayPayments(@Body request: OnlinePaymentRequest): Single<XPayFinalizeResponse>

    /**
     * Satispay has only init and finalize paths here, with no one-click variants.
     */
    @POST("satispay/init")
    fun satispayInit(@Body request: OnlinePaymentRequest): Single<SatispayInitResponse>

    @POST("satispay/finalize")
    fun satispayFinalize(@Body request: OnlinePaymentRequest): Single<SatispayFinalizeResponse>

    @POST("cloudpayments/one-click")
    fun getCloudpaymentsOneClickPayment(@Body request: OnlinePaymentRequest): Single<CloudpaymentsOneClickPaymentsResponse>

    /**
     * Like deleteXpayOneClick, completion is the only success signal and no body is decoded.
     */
    @POST("cloudpayments/one-click/delete")
    fun deleteCloudpaymentsOneClick(@Body request: OnlinePaymentRequest): Completable

    @POST("cloudpayments/init")
    fun cloudpaymentsInit(@Body request: OnlinePaymentRequest): Single<CloudpaymentsInitResponse>

    @POST("cloudpayments/finalize")
    fun finalizeCloudPayment(@Body request: OnlinePaymentRequest): Single<CloudpaymentsFinalizeResponse>

    /**
     * Every ticket call returns Response, so a non-2xx status does not throw: the caller must
     * check isSuccessful and read errorBody itself. Only network or decoding failures are thrown.
     */
    @POST("ticket/credit/other")
    suspend fun openOtherCreditProblemTicket(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    /**
     * Same request and response types as the other credit tickets; only the path selects the
     * ticket category.
     */
    @POST("ticket/credit/dispensing")
    suspend fun openDispensingCreditProblemTicket(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/credit/online-recharge")
    suspend fun openCreditPaypalTicket(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/credit/vm")
    suspend fun openVMCreditProblemTicket(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/fault")
    suspend fun openVmFaultTicket(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/sold-out")
    suspend fun openFridgeSoldOutTicket(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    /**
     * Posts a TicketClusteredRequest to the pagopa ticket path, returning the raw Response like
     * the other ticket calls.
     */
    @POST("ticket/pagopa")
    suspend fun openTicketClusteredForPagoPa(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    /**
     * The two OCS ticket calls share the ticket/ocs prefix and split dispensing from package
     * purchase problems.
     */
    @POST("ticket/ocs/dispensing")
    suspend fun openTicketClusteredForOcsProductDispensing(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/ocs/purchase")
    suspend fun openTicketClusteredForOcsPkgPurchase(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/gift-card")
    suspend fun openTicketClusteredForGiftCard(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/meal-voucher")
    suspend fun openTicketClusteredForMealVoucher(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    @POST("ticket/credit/satispay")
    suspend fun openSatispayCreditProblemTicket(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    /**
     * This check call uses the ticket request and response types but a distinct check path under
     * the Satispay credit ticket.
     */
    @POST("ticket/credit/satispay/check")
    suspend fun checkSatispayReport(@Body request: TicketClusteredRequest): Response<TicketClusteredResponse>

    /**
     * The e-commerce ticket calls take their own body types rather than TicketClusteredRequest,
     * but answer with the same TicketClusteredResponse wrapped in Response.
     */
    @POST("ticket/ecommerce/po")
    suspend fun openTicketClusteredForEcommercePO(@Body body: EcommercePOTicketClustered): Response<TicketClusteredResponse>

    @POST("ticket/ecommerce/purchase")
    suspend fun openTicketClusteredForEcommercePurchase(@Body body: EcommercePurchaseTicketClustered): Response<TicketClusteredResponse>

    /**
     * Places an e-commerce order as a Single; unlike the ticket calls, a non-2xx status arrives as
     * an error signal.
     */
    @POST("ecommerce/purchase")
    fun ecommercePurchase(@Body request: EcommercePurchaseRequest): Single<EcommerceOrderResponse>

    /**
     * The report calls share one shape: caller map, required userId and optional walletBrand, each
     * decoding into its own response type.
     */
    @GET("report/transactions")
    suspend fun getReportTransactions(
        @QueryMap queryParam: Map<String, String>, @Query(USER_ID_PARAM) userId: String, @Query(WALLET_BRAND_PARAM) walletBrand: String?
    ): TransactionReportResponse

    @GET("vm/list")
    suspend fun getVmList(
        @QueryMap queryParam: Map<String, String>, @Query(USER_ID_PARAM) userId: String, @Query(WALLET_BRAND_PARAM) walletBrand: String?
    ): VmListResponse

    @GET("ticket/history")
    suspend fun getTicketHistory(
        @QueryMap queryParam: Map<String, String>, @Query(USER_ID_PARAM) userId: String, @Query(WALLET_BRAND_PARAM) walletBrand: String?
    ): TicketHistoryResponse

    @GET("fridge/transactions")
    suspend fun getFridgeTransactions(
        @QueryMap queryParam: Map<String, String>, @Query(USER_ID_PARAM) userId: String, @Query(WALLET_BRAND_PARAM) walletBrand: String?
    ): FridgeTransactionResponse

    /**
     * Unlike the neighbouring report calls, this one takes a required bleAddress instead of
     * walletBrand.
     */
    @GET("fridge/catalog")
    suspend fun getFridgeCatalog(
        @QueryMap queryParam: Map<String, String>, @Query(USER_ID_PARAM) userId: String, @Query("bleAddress") bleAddress: String
    ): FridgeReportCatalogResponse

    /**
     * Mixes an explicit Authorization header with query parameters; refillSessionId is a nullable
     * Long, omitted when null and otherwise sent as decimal text.
     */
    @GET("fridge/purchase-item")
    suspend fun getFridgePurchaseItem(
        @QueryMap queryMap: Map<String, String>,
        @Header("Authorization") token: String,
        @Query(USER_ID_PARAM) userId: String,
        @Query(WALLET_BRAND_PARAM) walletBrand: String?,
        @Query("productTag") productTag: String,
        @Query("refillSessionId") refillSessionId: Long?
    ): FridgePurchaseItemResponse

    /**
     * Returns the policy wrapped in HtmlContentResponse; walletBrand is required here, so it is
     * always part of the query.
     */
    @GET("wallet/privacy-policy")
    fun getWalletPrivacyPolicy(
        @QueryMap queryParam: Map<String, String>,
        @Query(WALLET_BRAND_PARAM) walletBrand: String
    ): Observable<HtmlContentResponse>

    /**
     * Posts a PromoRequest and reports only success or failure through BaseResponse.
     */
    @POST("promo/request")
    fun requestPromo(@Body request: PromoRequest): Observable<BaseResponse>

    /**
     * promoId is an Int query parameter; the detail comes back as HtmlContentResponse, the same
     * type as the wallet privacy policy.
     */
    @GET("promo/detail")
    fun getPromoDetail(@QueryMap queryParam: Map<String, String>, @Query("promoId") promoId: Int): Observable<HtmlContentResponse>
}
