package com.renrafen.vending.model.dto

/**
 * Init response carrying the page URL.
 *
 * Fields:
 *   @param pageURL: page to open
 *   @param result: result
 *   @param message: error message
 *   @param title: title
 *   @param errorCode: error encountered
 */
data class WordlineInitResponse (
    val pageURL: String,
    val result: String? = null,
    val message: String? = null,
    val title: String? = null,
    val errorCode: String? = null
): BasicResponse()
