package com.renrafen.vending.repository

import com.renrafen.vending.util.network.models.ResultWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs server calls off the main thread and wraps their outcome. */
open class BaseRepository {

    suspend fun <T> safeApiCall(call: suspend () -> T): ResultWrapper<T> = withContext(Dispatchers.IO) {
        try {
            ResultWrapper.Success(call())
        } catch (throwable: Throwable) {
            ResultWrapper.Error(throwable)
        }
    }
}
