/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
 * machine's loopback (OkHttp's MockWebServer) that answers the endpoints the app calls from the
 * requests it gets. It keeps the users, wallets, transactions and session logs it was given.
 * A request it can't serve is answered {"result":"ko","message":...} with an HTTP error code.
 */
package com.renrafen.vending.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.math.BigDecimal
import java.util.Base64
import java.util.UUID

class BackendStandIn {
    private val server = MockWebServer()
    private val gson = Gson()

    /** userId -> the user's wallets by brand. */
    val users = mutableMapOf<String, MutableMap<String, JsonObject>>()
    val transactions = mutableListOf<JsonObject>()
    val sessionLogs = mutableListOf<JsonObject>()
    /** userId -> the copy of the phone's transactions it last sent. */
    val dbBackups = mutableMapOf<String, JsonArray>()
    val pushTokens = mutableMapOf<String, String>()
    /** userId -> the brand of the user's current wallet. */
    val currentWallets = mutableMapOf<String, String>()
    /** The QR codes the server knows -> what it answers about them. */
    val qrCodes = mutableMapOf<String, JsonObject>()

    /**
     * phone number -> the account signed up with it: userId, countryIsoCode, pinCode (the PIN sent
     * by SMS), registrationStatus ("PHONE_NUMBER_NOT_CONFIRMED" until the PIN is confirmed), userPrivacy.
     */
    val accounts = mutableMapOf<String, JsonObject>()
    /** The answer to reCAPTCHA status requests: "ACTIVE" asks the app for a token. */
    var recaptchaStatus = "INACTIVE"
    /** The site key of the server's reCAPTCHA: a token must have been made with it. */
    val recaptchaSiteKey = "site-key"
    /** deviceId -> the phone number of the account last logged in on that phone. */
    val devices = mutableMapOf<String, String>()
    /** Whether logins ask the app for a Play Integrity check (an even number first in additionalResult). */
    var integrityCheck = true
    /** The server's Google Cloud project number, for the app's Play Integrity requests. */
    val cloudProjectNumber = 408190223154L
    /** The oldest app version the server still serves. */
    var minAppVersion = "A_5.3.2"

    val url: String get() = server.url("/").toString()

    fun start(): BackendStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@BackendStandIn) { answer(request) }
        }
        server.start()
        return this
    }

    fun shutdown() = server.shutdown()

    /** Adds a user with a wallet of the given brand and credit, as registration would. */
    fun addUser(userId: String, walletBrand: String, credit: String) {
        users.getOrPut(userId) { mutableMapOf() }[walletBrand] = JsonObject().apply {
            addProperty("walletBrand", walletBrand)
            addProperty("walletCredit", BigDecimal(credit))
        }
    }

    /** Adds an account as sign-up would; returns it. */
    fun addAccount(
        phoneNumber: String, countryIsoCode: String, pinCode: String = (10000..99999).random().toString(),
        registrationStatus: String = "REGISTRATION_COMPLETED", userId: String = (100 + accounts.size).toString()
    ): JsonObject = JsonObject().apply {
        addProperty("userId", userId)
        addProperty("phoneNumber", phoneNumber)
        addProperty("countryIsoCode", countryIsoCode)
        addProperty("pinCode", pinCode)
        addProperty("registrationStatus", registrationStatus)
        accounts[phoneNumber] = this
    }

    private fun registered(phoneNumber: String?) = accounts[phoneNumber]?.string("registrationStatus").let { it != null && it != "PHONE_NUMBER_NOT_CONFIRMED" }

    private fun answer(request: RecordedRequest): MockResponse {
        val body = request.body.readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        return when (request.requestUrl?.encodedPath) {
            "/log/session" -> {
                sessionLogs.add(body)
                ok(JsonObject())
            }
            "/transactions/recovery" -> recovery(body)
            "/push/token" -> body.string("userId")?.let { pushTokens[it] = body.string("pushToken")!!; ok(JsonObject()) } ?: ko(400, "no user")
            "/backup/db" -> body.string("userId")?.let { dbBackups[it] = body.getAsJsonArray("transactions"); ok(JsonObject()) } ?: ko(400, "no user")
            "/wallet/privacy" -> wallet(body)?.let { it.add("walletPrivacy", body.get("walletPrivacy")); ok(JsonObject()) } ?: ko(404, "unknown wallet")
            "/wallet/switch" -> wallet(body)?.let { currentWallets[body.string("userId")!!] = body.string("walletBrand")!!; ok(JsonObject()) } ?: ko(404, "unknown wallet")
            "/wallet/nfc-card" -> wallet(body)?.let { it.addProperty("cardUid", body.string("cardUid")); ok(JsonObject()) } ?: ko(404, "unknown wallet")
            "/qrcode/verify" -> qrCodes[body.string("qrCodeData")]?.let { ok(it.deepCopy()) } ?: ko(404, "unknown QR code")
            "/user/recaptcha-status" ->
                if (body.string("requestType") == "USER_REGISTRATION" && registered(body.string("phoneNumber"))) ko(412, "This number is already registered: log in.")
                else ok(JsonObject().apply { addProperty("status", recaptchaStatus); addProperty("recaptchaSiteKey", recaptchaSiteKey) })
            "/user/registration" -> registrationCheck(body) ?: register(body)
            "/user/device-id" -> { devices.remove(body.string("deviceId")); ok(JsonObject()) }
            "/oauth2/token" -> login(body)
            "/integrity/verify" -> verifyIntegrity(request, body)
            "/app/version" -> appVersion(request)
            "/user/pin-code" -> updatePin(request, body)
            "/user/phone-number" -> setPhoneNumber(body)
            "/user/confirm-pin" -> confirmPin(body)
            else -> ko(404, "unknown endpoint ${request.path}")
        }
    }

    /** Keeps the transactions; each wallet's credit becomes the phone's credit after its latest one. */
    private fun recovery(body: JsonObject): MockResponse {
        val wallets = users[body.string("userId")] ?: return ko(404, "unknown user")
        val sent = body.getAsJsonArray("transactionToRecover") ?: return ko(400, "no transactions")
        sent.map { it.asJsonObject }.sortedBy { it.get("date")?.asLong ?: 0 }.forEach { transaction ->
            transactions.add(transaction)
            wallets[transaction.string("walletBrand")]?.addProperty("walletCredit", BigDecimal(transaction.string("smartphoneCredit")))
        }
        return ok(JsonObject().apply { add("userWallets", JsonArray().apply { wallets.values.forEach { add(it) } }) })
    }

    /** A new account for the number, not yet confirmed: its PIN is "sent by SMS". */
    private fun register(body: JsonObject): MockResponse {
        val phone = body.string("phoneNumber") ?: return ko(400, "no phone number")
        if (registered(phone)) return ko(412, "This number is already registered: log in.")
        addAccount(phone, body.string("countryIsoCode") ?: "", registrationStatus = "PHONE_NUMBER_NOT_CONFIRMED").add("userPrivacy", body.get("userPrivacy"))
        return ok(JsonObject().apply { addProperty("smsGetTimeout", 60) })
    }

    /** The phone number of an account signed up through Facebook; a new PIN is "sent by SMS". */
    private fun setPhoneNumber(body: JsonObject): MockResponse {
        val phone = body.string("phoneNumber") ?: return ko(400, "no phone number")
        val account = accounts.values.firstOrNull { it.string("userId") == body.string("userId") } ?: return ko(404, "unknown user")
        if (registered(phone)) return ko(412, "This number is already registered: log in.")
        accounts.remove(account.string("phoneNumber"))
        addAccount(phone, body.string("countryIsoCode") ?: "", registrationStatus = "PHONE_NUMBER_NOT_CONFIRMED", userId = account.string("userId")!!)
            .add("userPrivacy", body.get("userPrivacy"))
        return ok(JsonObject().apply { addProperty("pinCodeValidityHours", 24); addProperty("smsGetTimeout", 60) })
    }

    /**
     * The registration request's checks before an account is made: a reCAPTCHA token while
     * reCAPTCHA is active, a number not registered yet, a phone with no other account (unless
     * skipCheckDeviceId). Without the consents (userPrivacy) it only checks: a new user.
     */
    private fun registrationCheck(body: JsonObject): MockResponse? {
        val phone = body.string("phoneNumber")
        val devicePhone = devices[body.string("deviceId")]
        return when {
            recaptchaStatus == "ACTIVE" && !validRecaptcha(body.string("recaptchaResponseToken")) -> koAnswer("RECAPTCHA_ERROR", "1019")
            registered(phone) -> ko(412, "This number is already registered: log in.")
            devicePhone != null && devicePhone != phone && body.get("skipCheckDeviceId")?.asBoolean != true ->
                ok(JsonObject().apply { addProperty("newPhoneDetected", true); addProperty("smsGetTimeout", 60) })
            body.get("userPrivacy")?.isJsonNull != false -> ok(JsonObject().apply { addProperty("smsGetTimeout", 60) })
            else -> null
        }
    }

    private fun validRecaptcha(token: String?) =
        token != null && runCatching { String(Base64.getDecoder().decode(token)).substringBefore('|') }.getOrNull() == recaptchaSiteKey

    /** OAuth2 password login: the number and its PIN give the login answer; a wrong PIN is refused. */
    private fun login(body: JsonObject): MockResponse {
        val account = accounts[body.string("username")] ?: return ko(400, "No account has this number: sign up.")
        if (account.string("pinCode") != body.string("password")) return ko(400, "Wrong PIN.")
        body.string("deviceId")?.let { devices[it] = account.string("phoneNumber")!! }
        return ok(loginAnswer(account))
    }

    /** The login answer for an account: new tokens, the Play Integrity nonce, the profile with the wallets. */
    fun loginAnswer(account: JsonObject): JsonObject {
        val userId = account.string("userId")!!
        val token = UUID.randomUUID().toString()
        val nonce = Base64.getEncoder().encodeToString("${(10..99).filter { (it % 2 == 0) == integrityCheck }.random()}${UUID.randomUUID()}".toByteArray())
        account.addProperty("accessToken", token)
        account.addProperty("nonce", nonce)
        val wallets = users[userId]?.values.orEmpty()
        val prefixes = wallets.mapNotNull { it.string("walletLocalNamePrefix") }
        return JsonObject().apply {
            addProperty("access_token", token)
            addProperty("refresh_token", UUID.randomUUID().toString())
            addProperty("expires_in", 3600)
            addProperty("additionalResult", nonce)
            addProperty("sequence", cloudProjectNumber)
            add("userProfile", JsonObject().apply {
                addProperty("userId", userId)
                addProperty("mobile", account.string("phoneNumber"))
                addProperty("countryIsoCode", account.string("countryIsoCode"))
                addProperty("registrationStatus", account.string("registrationStatus"))
                add("userPrivacy", account.get("userPrivacy")?.takeIf { !it.isJsonNull } ?: JsonObject())
                addProperty("insertCustomPinCode", account.get("insertCustomPinCode")?.asBoolean == true)
                if (prefixes.isNotEmpty()) addProperty("walletPrefixesRegex", "^(${prefixes.joinToString("|")})\\d{7,}$")
                add("wallets", JsonArray().apply { wallets.forEach { add(it) } })
            })
        }
    }

    /** A Play Integrity token: it must carry the nonce of the user's last login, this server's project number and a Play-recognised app. */
    private fun verifyIntegrity(request: RecordedRequest, body: JsonObject): MockResponse {
        val account = accounts.values.firstOrNull { it.string("userId") == body.string("userId") }
        val verdict = runCatching { JsonParser.parseString(String(Base64.getDecoder().decode(body.string("integrityToken")))).asJsonObject }.getOrNull()
        return if (account != null && request.getHeader("Authorization") == "Bearer ${account.string("accessToken")}" &&
            verdict?.string("nonce") == account.string("nonce") && verdict?.string("cloudProjectNumber") == cloudProjectNumber.toString() &&
            verdict?.string("appRecognitionVerdict") == "PLAY_RECOGNIZED"
        ) ok(JsonObject()) else ko(401, "This app could not be verified.")
    }

    /** "ko" with the update message for an app older than minAppVersion. */
    private fun appVersion(request: RecordedRequest): MockResponse {
        val version = request.requestUrl?.queryParameter("appVersion")?.versionNumbers() ?: return ko(400, "no app version")
        val min = minAppVersion.versionNumbers()
        val older = version.zip(min).firstOrNull { it.first != it.second }?.let { it.first < it.second } ?: (version.size < min.size)
        return if (older) koAnswer("This version of the app is no longer supported: update it from the store.", "1020") else ok(JsonObject())
    }

    private fun String.versionNumbers() = substringAfter('_').split('.').map { it.toInt() }

    /** The logged user's own PIN, in place of the one sent by SMS. */
    private fun updatePin(request: RecordedRequest, body: JsonObject): MockResponse {
        val account = accounts.values.firstOrNull {
            it.string("userId") == body.string("userId") && request.getHeader("Authorization") == "Bearer ${it.string("accessToken")}"
        } ?: return ko(401, "Not logged in.")
        val pin = body.string("pinCode")?.takeIf { it.matches(Regex("\\d{5}")) } ?: return ko(400, "The PIN must have 5 digits.")
        account.addProperty("pinCode", pin)
        account.addProperty("insertCustomPinCode", false)
        return ok(JsonObject())
    }

    /** An answer the app reads as refused: HTTP 200 with result "ko". */
    private fun koAnswer(message: String, errorCode: String) = MockResponse()
        .setBody(gson.toJson(JsonObject().apply { addProperty("result", "ko"); addProperty("message", message); addProperty("errorCode", errorCode) }))

    /**
     * The PIN sent by SMS confirms the number (of the given user, when one is named): a new account
     * goes on to create its wallet. The answer logs the user in.
     */
    private fun confirmPin(body: JsonObject): MockResponse {
        val account = accounts[body.string("phoneNumber")]?.takeIf { body.string("userId").let { id -> id == null || id == it.string("userId") } }
            ?: return ko(404, "No PIN was sent to this number.")
        if (account.string("pinCode") != body.string("pinCode")) return ko(400, "Wrong PIN.")
        if (account.string("registrationStatus") == "PHONE_NUMBER_NOT_CONFIRMED") account.addProperty(
            "registrationStatus", if (users[account.string("userId")].isNullOrEmpty()) "ONBOARDING_CREATE_WALLET" else "REGISTRATION_COMPLETED"
        )
        return ok(loginAnswer(account))
    }

    /** The wallet of the request's user with the request's brand. */
    private fun wallet(body: JsonObject): JsonObject? = users[body.string("userId")]?.get(body.string("walletBrand"))

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun ok(answer: JsonObject) = MockResponse().setBody(gson.toJson(answer.apply { addProperty("result", "ok") }))

    private fun ko(code: Int, message: String) = MockResponse().setResponseCode(code)
        .setBody(gson.toJson(JsonObject().apply { addProperty("result", "ko"); addProperty("message", message) }))
}
