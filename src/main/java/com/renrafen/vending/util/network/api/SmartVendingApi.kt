package com.renrafen.vending.util.network.api

import com.renrafen.vending.model.dto.UserWalletResponse
import com.renrafen.vending.util.network.models.BaseResponse
import com.renrafen.vending.util.network.models.RecoveryTransactionRequest
import com.renrafen.vending.util.network.models.RecoveryTransactionsResponse
import com.renrafen.vending.util.network.models.SessionLogRequest
import com.renrafen.vending.util.network.models.VerifyQrCodeRequest
import com.renrafen.vending.util.network.models.VerifyQrCodeResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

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
}
