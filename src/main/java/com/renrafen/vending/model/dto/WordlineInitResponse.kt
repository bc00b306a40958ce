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
    override val result: String? = null,
    override val message: String? = null,
    override val title: String? = null,
    override val errorCode: String? = null
): BasicResponse()
