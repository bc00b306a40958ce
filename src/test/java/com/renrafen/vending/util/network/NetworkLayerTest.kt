/*
 * Checks two parts of the network layer. BaseRepository.safeApiCall turns HTTP and I/O failures
 * into ResultWrapper.Error and keeps the original exception. RequestHelper builds the base query
 * parameters with the logged user's id added. The safeApiCall test runs its suspend calls inside
 * runBlocking.
 */
package com.renrafen.vending.util.network

import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.repository.BaseRepository
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.models.RecoveryTransactionRequest
import com.renrafen.vending.util.network.models.ResultWrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    @get:Rule
    val rule = BackendRule()

    private val request = RecoveryTransactionRequest("v", "k", "c", "EN", "d", "600", "0", "7", emptyList())

    @Test
    fun safeApiCallWrapsAnHttpErrorAndAnIoError() = runBlocking {
        // The backend answers this call with 404, and the wrapper passes on Retrofit's
        // HttpException carrying that code.
        val httpError = BaseRepository().safeApiCall { HttpClientSelector.smartVendingApi.recoveryTransactions(request) }
        assertEquals(404, ((httpError as ResultWrapper.Error).error as HttpException).code())

        rule.backend.shutdown()
        // Once the backend is shut down, the connection fails and the wrapper holds an IOException
        // instead.
        val ioError = BaseRepository().safeApiCall { HttpClientSelector.smartVendingApi.recoveryTransactions(request) }
        assertTrue((ioError as ResultWrapper.Error).error is IOException)
    }

    @Test
    fun requestHelperComposesTheBaseParametersWithTheLoggedUser() {
        storeLoggedUser(userId = "42")
        val params = RequestHelper(ApplicationProvider.getApplicationContext()).composeBaseQueryParamWithUser()
        // An exact set comparison means any added or missing key fails the test.
        assertEquals(setOf("brand", "appVersion", "appKey", "deviceId", "language", "appCrc", "clientTimestamp", "userId"), params.keys)
        assertEquals("42", params["userId"])
        assertEquals("600", params["brand"])
        // The language code must already be uppercase.
        assertEquals(params["language"]!!.uppercase(), params["language"])
    }
}
