package com.renrafen.vending.util.network.models

/** The outcome of a server call: the answer, or the error it failed with. */
sealed class ResultWrapper<out T> {
    data class Success<out T>(val response: T) : ResultWrapper<T>()
    data class Error(val error: Throwable) : ResultWrapper<Nothing>()
}
