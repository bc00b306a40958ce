/*
 * Response carrying a page URL plus optional result, message, title and error code.
 */
package com.renrafen.vending.model.dto

data class EasyTransacInitResponse(
    val pageURL: String,
    val result: String? = null,
    val message: String? = null,
    val title: String? = null,
    val errorCode : String? = null) : BasicResponse()
