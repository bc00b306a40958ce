package com.renrafen.vending.util.logger.logdatamodel

/** Logged with RECAPTCHA_SUCCESS and RECAPTCHA_ERROR: the error (null on success) and the phone number. */
data class ReCaptchaData(val message: String?, val phone: String)
