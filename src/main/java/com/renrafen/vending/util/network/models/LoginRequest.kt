/*
 * Builds the login body: the base request fields taken from the context plus the credentials and
 * flags, written by Gson under the names the API constants give.
 */
package com.renrafen.vending.util.network.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrafen.vending.util.network.api.AUTO_LOGIN_PARAM
import com.renrafen.vending.util.network.api.COUNTRY_ISO_CODE_PARAM
import com.renrafen.vending.util.network.api.GRANT_TYPE_PARAM
import com.renrafen.vending.util.network.api.HAS_NFC_PARAM
import com.renrafen.vending.util.network.api.PASSWORD_PARAM
import com.renrafen.vending.util.network.api.USERNAME_PARAM

/** An OAuth2 password login: the phone number as username and the PIN as password. */
class LoginRequest(
    context: Context,
    @SerializedName(USERNAME_PARAM) val username: String,
    @SerializedName(PASSWORD_PARAM) val password: String,
    @SerializedName(HAS_NFC_PARAM) val hasNfc: Boolean,
    @SerializedName("biometric") val biometric: Boolean,
    @SerializedName(AUTO_LOGIN_PARAM) val auto: Boolean,
    @SerializedName(COUNTRY_ISO_CODE_PARAM) val countryIsoCode: String?
) : BaseRequestContext(context) {
    /**
     * Declared in the body rather than the constructor, so every login carries the grant type
     * "password" without callers passing it, and Gson still writes it as a field.
     */
    @SerializedName(GRANT_TYPE_PARAM)
    val grantType = "password"
}
