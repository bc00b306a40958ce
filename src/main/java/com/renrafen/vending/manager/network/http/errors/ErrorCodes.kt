package com.renrafen.vending.manager.network.http.errors

/** Error descriptions the server sends in ErrorResponse. */
enum class ErrorCodes {
    INVALID_PHONE_NUMBER
}
