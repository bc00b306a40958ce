package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** The user's registration status after a skipped step. */
class SkipRegistrationStepNewResponse(
    message: String?, result: String?,
    @SerializedName("registrationStatus") val registrationStatus: String?
) : BaseResponse(message, result)
