package com.renrafen.vending.model.dto

/** Base of the server answers of the online recharge services. */
open class BasicResponse
