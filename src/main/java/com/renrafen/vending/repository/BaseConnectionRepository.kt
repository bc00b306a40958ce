package com.renrafen.vending.repository

import com.renrafen.vending.manager.bluetooth.VmModeManager
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.BaseResponse
import com.renrafen.vending.util.network.models.MakeConnectionRequest
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.StartConnectionRequest
import com.renrafen.vending.util.network.models.StartConnectionResponse

/** Base of the repositories that open vend sessions on the server for the current wallet. */
open class BaseConnectionRepository(
    smartVendingApi: SmartVendingApi,
    protected val requestHelper: RequestHelper,
    val vmModeManager: VmModeManager
) : BaseRepository() {

    /** Opens a session on the machine; fromScan is false when the machine was reached by an NFC tap. */
    suspend fun startConnection(vm: VendingMachine, fromScan: Boolean): ResultWrapper<StartConnectionResponse> {
        val request = StartConnectionRequest(
            requestHelper.composeAppVersionParam(), requestHelper.composeAppKeyParam(), requestHelper.composeAppCrcParam(),
            requestHelper.composeLanguageParam(), requestHelper.composeDeviceIdParam(), requestHelper.composeBrandParam(),
            requestHelper.composeClientTimestampParam(), UserDAO.getUserId(), UserWalletDAO.getCurrentWalletBrand(),
            vm.bleName, vm.bleAddress, fromScan
        )
        return safeApiCall { HttpClientSelector.smartVendingApi.startConnection(request) }
    }

    /** Tells the server the mode the session vends in, for a machine it reaches for the phone. */
    suspend fun makeConnection(
        sessionToken: Long, vendMode: String, toUseCustomPrices: Boolean?, isFromBleFailedConnection: Boolean
    ): ResultWrapper<BaseResponse> {
        val request = MakeConnectionRequest(
            requestHelper.composeAppVersionParam(), requestHelper.composeAppKeyParam(), requestHelper.composeAppCrcParam(),
            requestHelper.composeLanguageParam(), requestHelper.composeDeviceIdParam(), requestHelper.composeBrandParam(),
            requestHelper.composeClientTimestampParam(), UserDAO.getUserId(), UserWalletDAO.getCurrentWalletBrand(),
            sessionToken, vendMode, toUseCustomPrices, isFromBleFailedConnection
        )
        return safeApiCall { HttpClientSelector.smartVendingApi.makeConnection(request) }
    }
}
