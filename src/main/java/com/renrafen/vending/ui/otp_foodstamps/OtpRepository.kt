package com.renrafen.vending.ui.otp_foodstamps

import android.app.Activity
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.BaseRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.VerifyOtpRequest
import java.math.BigDecimal
import javax.inject.Inject

/** Meal-voucher (OTP) codes of the current wallet; unsent purchases go to the server first. */
class OtpRepository @Inject constructor(private val api: SmartVendingApi, private val requestHelper: RequestHelper) : BaseRepository() {

    private val qrCodeRepository = QrCodeRepository(api, requestHelper)

    suspend fun recoveryTransactionsWithNoCheck(activity: Activity?) = qrCodeRepository.recoveryTransactions()

    /** action: VERIFY_OTP, CONFIRM_OTP or CANCEL_OTP; service: the voucher service (ASSIOPAY, GASNET...). */
    suspend fun sendVerifyOtpRequest(otp: String, action: String, service: String?) = safeApiCall {
        api.verifyOtp(requestHelper.composeBaseQueryParamWithUser(), UserWalletDAO.getCurrentWalletBrand(), VerifyOtpRequest(otp, action, service))
    }

    suspend fun updateLocalWalletCredit(credit: BigDecimal) = qrCodeRepository.updateLocalWalletCredit(credit)
}
