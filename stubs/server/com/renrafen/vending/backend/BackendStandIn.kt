/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
 * machine's loopback (OkHttp's MockWebServer) that answers the endpoints the app calls from the
 * requests it gets. It keeps the users, wallets, transactions and session logs it was given.
 * A request it can't serve is answered {"result":"ko","message":...} with an HTTP error code.
 */
package com.renrafen.vending.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse
import it.evroza.xpay.WebApi.Classes.FrontOffice
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import ru.cloudpayments.sdk.configuration.CloudpaymentsSDK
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
    /**
     * A code the server knows: its service type (e.g. OPERATOR_TRANSACTION, a top-up), its wallet brand, its amount
     * and, for a MICRO_MARKET code, the serial number of its micro-market.
     */
    class QrCode(val type: String? = null, val brand: String? = null, val amount: BigDecimal? = null, val microMarket: String? = null)
    /** The QR codes the server knows; any other is refused. */
    val qrCodes = mutableMapOf<String, QrCode>()
    /** brand -> the wallets of the platform, which a user gets by scanning one of their machines. */
    val walletCatalogue = mutableMapOf<String, JsonObject>()
    /** sessionToken -> the vend session opened on a machine: userId, walletBrand, bleName, vendMode. */
    val sessions = mutableMapOf<Long, JsonObject>()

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
    /** walletBrand -> the types of the services the wallet offers. */
    val services = mutableMapOf<String, MutableList<String>>()
    /** The support tickets opened: each request's fields, with ticketDate and status ("WORKING" until a test changes it). */
    val tickets = mutableListOf<JsonObject>()
    /** The kinds of dispensing problem the server accepts (ticketIssueId, ticketIssueDescr, ticketIssueNotesMandatory). */
    val deliveryIssues = mutableListOf(
        JsonObject().apply { addProperty("ticketIssueId", "NOT_DISPENSED"); addProperty("ticketIssueDescr", "The product was not dispensed"); addProperty("ticketIssueNotesMandatory", false) },
        JsonObject().apply { addProperty("ticketIssueId", "OTHER"); addProperty("ticketIssueDescr", "Something else"); addProperty("ticketIssueNotesMandatory", true) }
    )
    /** walletBrand -> the operator's machines at the user's sites (vmSerialNumber, vmDescription, vmOfficeCod...). */
    val vendingMachines = mutableMapOf<String, MutableList<JsonObject>>()
    /** A fridge's BLE address -> its catalog (fridgeProductsList, fridgeProductCategoriesList). */
    val fridgeCatalogs = mutableMapOf<String, JsonObject>()

    /** walletBrand -> the promotions the wallet offers. */
    val promos = mutableMapOf<String, JsonArray>()
    /** walletBrand -> the brand's privacy policy (HTML). */
    val privacyPolicies = mutableMapOf<String, String>()
    /** The promotion requests received. */
    val promoRequests = mutableListOf<JsonObject>()
    /** The users who have opened the loyalty catalog. */
    val loyaltyUsers = mutableSetOf<String>()

    /** Online recharges opened (XPay orders, Cloudpayments invoices, Satispay payments) and not yet credited, by id: userId, walletBrand, service, amount. */
    val onlinePayments = mutableMapOf<String, JsonObject>()
    /** userId -> the cards saved with XPay (contractNumber, brand, pan) and with Cloudpayments (token, cardType, cardLastFour). */
    val xpayContracts = mutableMapOf<String, MutableList<JsonObject>>()
    val cloudpaymentsCards = mutableMapOf<String, MutableList<JsonObject>>()
    /** The Satispay payments the user paid in Satispay (a test adds their ids); the others stay unpaid. */
    val satispayPaid = mutableSetOf<String>()
    /** Payment method of XPay's page ("PAYPAL"...) -> the notice of its fee, which XPay's init sends before the page opens. */
    val xpayFeeNotices = mutableMapOf<String, String>()
    /** The wallet brands whose XPay payments offer Google Pay. */
    val googlePayBrands = mutableSetOf<String>()
    /** While a test sets it, every request is answered by the proxy in front of the server with its HTML error page (HTTP 502). */
    var gatewayDown = false
    /** The error code XPay's finalize answers with while a test sets one (e.g. "5", a timeout): the order stays unconfirmed. */
    var xpayFinalizeError: String? = null

    /** The e-commerce orders paid from a wallet: each request's fields (userId, walletBrand, orderCode, amount, currency) and its orderNumber. */
    val ecommerceOrders = mutableListOf<JsonObject>()

    /**
     * The sale points: salePointName, nfcCards (the UIDs of its office NFC cards) and machines (bleName,
     * whose letters are its wallet's walletLocalNamePrefix in walletCatalogue, and code, the QR code on it).
     */
    val salePoints = mutableListOf<JsonObject>()
    /** The office NFC card's UID -> the user who tapped it during onboarding. */
    val nfcCards = mutableMapOf<String, String>()

    /** The fridge reservation, micro-markets, vouchers, surveys, notifications and purchase details. */
    val servicesBackend = ServicesBackend(this)

    val url: String get() = server.url("/").toString()

    fun start(): BackendStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@BackendStandIn) { answer(request) }
        }
        server.start()
        FrontOffice.notify = { paid -> synchronized(this) { xpayNotification(paid) } }
        return this
    }

    fun shutdown() = server.shutdown()

    /**
     * Adds a user with a wallet of the given brand and credit, as registration would: the wallet's
     * consents (walletPrivacy) hold its legal content accepted.
     */
    fun addUser(userId: String, walletBrand: String, credit: String) {
        users.getOrPut(userId) { mutableMapOf() }[walletBrand] = JsonObject().apply {
            addProperty("walletBrand", walletBrand)
            addProperty("walletCredit", BigDecimal(credit))
            add("walletPrivacy", JsonObject().apply { addProperty("legalContentAccepted", true) })
        }
    }

    /** Adds a sale point with its machines (BLE name -> the QR code on it, which verifies "ok") and its office NFC cards. */
    fun addSalePoint(name: String, machines: Map<String, String>, vararg cards: String) {
        salePoints.add(JsonObject().apply {
            addProperty("salePointName", name)
            add("nfcCards", JsonArray().apply { cards.forEach { add(it) } })
            add("machines", JsonArray().apply { machines.forEach { (bleName, code) -> add(JsonObject().apply { addProperty("bleName", bleName); addProperty("code", code) }) } })
        })
        machines.values.forEach { qrCodes[it] = QrCode() }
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
        if (gatewayDown) return MockResponse().setResponseCode(502).setBody("<html><body><h1>502 Bad Gateway</h1></body></html>")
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
            "/wallet/nfc-card" -> salePoints.firstOrNull { point -> point.getAsJsonArray("nfcCards").any { it.asString == body.string("cardUid") } }
                ?.let { nfcCards[body.string("cardUid")!!] = body.string("userId") ?: ""; salePointsAnswer(listOf(it), null) } ?: ko(404, "unknown NFC card")
            "/salepoints" -> request.requestUrl!!.let { findSalePoints(it.queryParameter("name"), it.queryParameter("code")) }
            "/wallet" -> request.requestUrl!!.let { getWallet(it.queryParameter("userId"), it.queryParameter("walletBrand"), it.queryParameter("bleName"), it.queryParameter("bleNamePrefix")) }
            "/qrcode/confirm-payment" -> confirmPayment(body)
            "/ecommerce/purchase" -> ecommercePurchase(body)
            "/connection/start" -> startConnection(body)
            "/connection/make" -> sessions[body.get("sessionToken")?.asLong]?.takeIf { it.string("userId") == body.string("userId") }
                ?.let { it.addProperty("vendMode", body.string("vendMode")); ok(JsonObject()) } ?: ko(404, "unknown session")
            "/user/registration-step" -> accounts.values.firstOrNull { it.string("userId") == body.string("userId") }
                ?.let { it.addProperty("registrationStatus", body.string("registrationPhase")); ok(JsonObject().apply { addProperty("registrationStatus", body.string("registrationPhase")) }) }
                ?: ko(404, "unknown user")
            "/promo/preview" -> ok(JsonObject().apply { addProperty("promoNum", promos[request.requestUrl!!.queryParameter("walletBrand")]?.size() ?: 0) })
            "/notifications/count" -> accounts.values.firstOrNull { it.string("accessToken") == request.requestUrl!!.queryParameter("access_token") }
                ?.let { ok(JsonObject().apply { addProperty("notificationsNum", it.get("unreadNotifications")?.asInt ?: 0) }) } ?: ko(401, "Not logged in.")
            "/qrcode/verify" -> verifyQrCode(body)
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
            "/ticket/credit/online-recharge", "/ticket/credit/satispay/check" -> checkTicket(body, request.path!!.contains("satispay"))
            "/ticket/ecommerce/po", "/ticket/ecommerce/purchase" ->
                openTicket(body.apply { addProperty("type", "ECOMMERCE"); addProperty("contentCode", if (request.path!!.endsWith("/po")) "ECOMMERCE_PO_NUMBER" else "ECOMMERCE_PURCHASE") })
            "/ticket/fault", "/ticket/sold-out", "/ticket/pagopa", "/ticket/ocs/dispensing", "/ticket/ocs/purchase", "/ticket/gift-card", "/ticket/meal-voucher",
            "/ticket/credit/other", "/ticket/credit/dispensing", "/ticket/credit/vm", "/ticket/credit/satispay" -> openTicket(body)
            "/ticket/history" -> request.requestUrl!!.let { url -> ok(JsonObject().apply { add("tickets", JsonArray().apply {
                tickets.filter { it.string("userId") == url.queryParameter("userId") && it.string("walletBrand") == url.queryParameter("walletBrand") }.forEach { add(ticketItem(it)) }
            }) }) }
            "/report/transactions" -> request.requestUrl!!.let { url -> ok(JsonObject().apply {
                add("transactions", purchases(url.queryParameter("walletBrand")) { true })
                add("issues", JsonArray().apply { deliveryIssues.forEach { add(it) } })
            }) }
            "/fridge/transactions" -> ok(JsonObject().apply { add("transactions", purchases(request.requestUrl!!.queryParameter("walletBrand")) { it.string("bleAddress") in fridgeCatalogs }) })
            "/vm/list" -> ok(JsonObject().apply { add("vmList", JsonArray().apply { vendingMachines[request.requestUrl!!.queryParameter("walletBrand")].orEmpty().forEach { add(it) } }) })
            "/fridge/catalog" -> fridgeCatalogs[request.requestUrl!!.queryParameter("bleAddress")]?.let { ok(it.deepCopy()) } ?: ko(404, "unknown fridge")
            "/fridge/purchase-item" -> fridgePurchaseItem(request)
            "/services" -> request.requestUrl!!.let { url ->
                val type = url.queryParameter("serviceType")?.toRegex()
                ok(JsonObject().apply { add("services", JsonArray().apply {
                    services[url.queryParameter("walletBrand")].orEmpty().filter { type == null || type.matches(it) }
                        .forEach { add(JsonObject().apply { addProperty("type", it) }) }
                }) })
            }
            "/promo" -> ok(JsonObject().apply { add("promo", promos[request.requestUrl!!.queryParameter("walletBrand")] ?: JsonArray()) })
            "/wallet/privacy-policy" -> privacyPolicies[request.requestUrl!!.queryParameter("walletBrand")]
                ?.let { ok(JsonObject().apply { addProperty("content", it) }) } ?: ko(404, "unknown wallet")
            "/promo/request" -> promos[body.string("walletBrand")]?.firstOrNull { it.asJsonObject.string("promoId") == body.string("promoId") }
                ?.let { promoRequests.add(body); ok(JsonObject().apply { addProperty("message", "Your request for ${it.asJsonObject.string("promoTitle")} was received.") }) }
                ?: ko(404, "unknown promotion")
            "/promo/detail" -> promos.values.flatten().map { it.asJsonObject }.firstOrNull { it.string("promoId") == request.requestUrl!!.queryParameter("promoId") }
                ?.string("promoDetail")?.let { ok(JsonObject().apply { addProperty("content", it) }) } ?: ko(404, "unknown promotion")
            "/loyalty/catalog" -> ok(JsonObject().apply {
                addProperty("loyaltyUserFirstAccess", loyaltyUsers.add(request.requestUrl!!.queryParameter("userId") ?: ""))
            })
            "/xpay/one-click" -> ok(JsonObject().apply {
                add("oneClickPayments", gson.toJsonTree(xpayContracts[body.string("userId")].orEmpty())); addProperty("hasGpayEnabled", body.string("walletBrand") in googlePayBrands)
            })
            "/xpay/one-click/delete" -> { xpayContracts[body.string("userId")]?.removeIf { it.string("contractNumber") == body.string("contractNumber") }; ok(JsonObject()) }
            "/xpay/init" -> openPayment(body, "XPAY")?.let { order -> ok(JsonObject().apply {
                addProperty("orderNumber", order); addProperty("apiKey", "ALIAS_${body.string("walletBrand")}"); addProperty("secretKey", UUID.randomUUID().toString())
                addProperty("contractNumber", "C${body.string("userId")}-${order}")
                addProperty("xPayWorksWithNotification", wallet(body)!!.get("walletRechargeServiceWorksWithNotification")?.asBoolean == true)
                if (xpayFeeNotices.isNotEmpty()) addProperty("message", xpayFeeNotices.values.joinToString("\n"))
            }) } ?: ko(404, "unknown wallet")
            "/xpay/finalize" -> xpayFinalize(body)
            "/satispay/init" -> openPayment(body, "SATISPAY")?.let { id ->
                ok(JsonObject().apply { addProperty("paymentId", id); addProperty("redirectUrl", "${url}satispay/pay/$id") })
            } ?: ko(404, "unknown wallet")
            "/satispay/finalize" -> body.string("paymentId").let { id ->
                if (id !in satispayPaid) koAnswer("You have not paid this Satispay payment.", "402")
                else creditPayment(body.string("userId"), id)?.let { ok(JsonObject().apply { add("walletCredit", it) }) } ?: koAnswer("The Satispay payment is not open.", "404")
            }
            "/cloudpayments/one-click" -> openPayment(body, "CLOUDPAYMENTS")?.let { invoice -> ok(JsonObject().apply {
                add("oneClickPayments", gson.toJsonTree(cloudpaymentsCards[body.string("userId")].orEmpty())); addProperty("invoiceId", invoice)
            }) } ?: ko(404, "unknown wallet")
            "/cloudpayments/one-click/delete" -> { cloudpaymentsCards[body.string("userId")]?.removeIf { it.string("token") == body.string("token") }; ok(JsonObject()) }
            "/cloudpayments/init" -> openPayment(body, "CLOUDPAYMENTS")?.let { invoice ->
                ok(JsonObject().apply { addProperty("invoiceId", invoice); addProperty("merchandPublicId", "pk_${body.string("walletBrand")}") })
            } ?: ko(404, "unknown wallet")
            "/cloudpayments/finalize" -> cloudpaymentsFinalize(body)
            else -> servicesBackend.answer(request.requestUrl!!.encodedPath, request, body) ?: ko(404, "unknown endpoint ${request.path}")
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

    /**
     * A wallet of the platform (by brand, or whose machines' names start with the prefix or the
     * BLE name's letters): the user gets it, its legal content not yet accepted.
     */
    private fun getWallet(userId: String?, brand: String?, bleName: String?, prefix: String?): MockResponse {
        val wanted = prefix ?: bleName?.takeWhile { it.isLetter() }
        val wallet = walletCatalogue[brand] ?: walletCatalogue.values.firstOrNull { wanted != null && it.string("walletLocalNamePrefix") == wanted }
            ?: return ko(404, "unknown wallet")
        if (userId.isNullOrEmpty()) return ko(400, "no user")
        val owned = users.getOrPut(userId) { mutableMapOf() }.getOrPut(wallet.string("walletBrand")!!) {
            wallet.deepCopy().apply { add("walletPrivacy", JsonObject().apply { addProperty("legalContentAccepted", false) }) }
        }
        return ok(owned.deepCopy().apply { if (!has("walletPromoCounter")) addProperty("walletPromoCounter", 0) })
    }

    /** The sale points whose name contains [name] (in any case), or the one with a machine whose QR code is [code]. */
    private fun findSalePoints(name: String?, code: String?): MockResponse {
        val found = salePoints.filter { point ->
            if (code != null) point.getAsJsonArray("machines").any { it.asJsonObject.string("code") == code }
            else name != null && point.string("salePointName")!!.contains(name, ignoreCase = true)
        }
        return if (found.isEmpty()) ko(404, if (code != null) "unknown QR code" else "No sale point has this name.") else salePointsAnswer(found, code)
    }

    /** Sale points with the wallet of each machine (of the one with the QR code [code] only, when given): its brand, name and machine. */
    private fun salePointsAnswer(found: List<JsonObject>, code: String?) = ok(JsonObject().apply { add("salePoints", JsonArray().apply {
        found.forEach { point -> add(JsonObject().apply {
            addProperty("salePointName", point.string("salePointName"))
            add("wallets", JsonArray().apply {
                point.getAsJsonArray("machines").map { it.asJsonObject }.filter { code == null || it.string("code") == code }.forEach { machine ->
                    val prefix = machine.string("bleName")!!.takeWhile { it.isLetter() }
                    val wallet = walletCatalogue.values.firstOrNull { it.string("walletLocalNamePrefix") == prefix }
                    add(JsonObject().apply {
                        addProperty("walletId", wallet?.string("walletBrand")); addProperty("walletBrand", wallet?.string("walletName"))
                        addProperty("bleName", machine.string("bleName"))
                    })
                }
            })
        }) }
    }) })

    /** Pays the amount a known payment code asks for from the user's wallet: its new credit, or INSUFFICIENT_CREDIT. */
    private fun confirmPayment(body: JsonObject): MockResponse {
        val amount = qrCodes[body.string("qrCodeData")]?.amount ?: return ko(404, "unknown QR code")
        val wallet = users[body.string("userId")]?.get(body.string("walletBrand")) ?: return ko(404, "unknown wallet")
        val credit = wallet.get("walletCredit")?.asBigDecimal ?: BigDecimal.ZERO
        if (credit < amount) return MockResponse().setBody(gson.toJson(JsonObject().apply { addProperty("result", "INSUFFICIENT_CREDIT") }))
        wallet.addProperty("walletCredit", credit - amount)
        return ok(JsonObject().apply { addProperty("walletCredit", credit - amount) })
    }

    /** Pays an e-commerce order from the user's wallet, which must cover it: the order is kept under a new number. */
    private fun ecommercePurchase(body: JsonObject): MockResponse {
        val wallet = wallet(body) ?: return ko(404, "unknown wallet")
        val amount = body.get("amount")?.asBigDecimal ?: return ko(400, "no amount")
        val credit = wallet.get("walletCredit").asBigDecimal
        if (credit < amount) return ko(402, "Not enough credit.")
        wallet.addProperty("walletCredit", credit - amount)
        val number = "EC${ecommerceOrders.size + 1}"
        ecommerceOrders.add(body.apply { addProperty("orderNumber", number) })
        return ok(JsonObject().apply { addProperty("orderNumber", number) })
    }

    /** A vend session on the machine for the user's wallet: its token, the wallet's credit and free vends, the ways to pay. */
    private fun startConnection(body: JsonObject): MockResponse {
        val userId = body.string("userId") ?: return ko(400, "no user")
        val wallet = users[userId]?.get(body.string("walletBrand")) ?: return ko(404, "unknown wallet")
        val token = 1000L + sessions.size
        sessions[token] = JsonObject().apply { addProperty("userId", userId); addProperty("walletBrand", body.string("walletBrand")); addProperty("bleName", body.string("bleName")) }
        fun count(name: String) = wallet.get(name)?.asInt ?: 0
        return ok(JsonObject().apply {
            add("activeVmServices", JsonArray()); add("activeWelfareServices", JsonArray())
            val type = body.string("bleName")?.dropWhile { it.isLetter() }?.firstOrNull()?.digitToIntOrNull()
            // The app offers the wallet itself but on fridges and recycling machines.
            add("paymentMethods", wallet.getAsJsonArray("paymentMethods")
                ?: JsonArray().apply { if (type == 6 || type == 8) add(JsonObject().apply { addProperty("paymentMethodType", "WALLET") }) })
            addProperty("sessionToken", token)
            add("walletCredit", wallet.get("walletCredit"))
            addProperty("walletFreeVendWarm", count("walletFreeVend")); addProperty("walletFreeVendCold", count("walletFreeVendCold"))
            addProperty("walletFreeVendSnack", count("walletFreeVendSnack")); addProperty("walletFreeVendMixed", count("walletFreeVendMixed"))
            addProperty("walletFreeVendNonFood", count("walletFreeVendNonFood")); addProperty("walletFreeRecycle", count("walletFreeRecycle"))
            addProperty("toUseCustomPrices", false)
            addProperty("vmTypeCod", type)
            addProperty("logoUrl", wallet.string("walletBrandLogoUrl"))
            // The server is told of a vend it charges itself: paid another way than with the wallet.
            val charged = getAsJsonArray("paymentMethods").map { it.asJsonObject.string("paymentMethodType") }.filter { it != "WALLET" }.distinct()
            add("vendModeToCommunicate", JsonArray().apply { charged.forEach { add(it) } })
        })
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
        // The prefixes of every wallet the server knows, as the app matches a machine's brand part.
        val prefixes = (wallets + walletCatalogue.values).mapNotNull { it.string("walletLocalNamePrefix") }.distinct()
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
                if (prefixes.isNotEmpty()) addProperty("walletPrefixesRegex", "^(${prefixes.joinToString("|")})$")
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

    /** Keeps the ticket; it is being worked on. */
    private fun openTicket(body: JsonObject): MockResponse {
        if (body.string("userId").isNullOrEmpty()) return ko(400, "no user")
        tickets.add(body.apply { addProperty("ticketDate", System.currentTimeMillis()); addProperty("status", "WORKING") })
        return ok(JsonObject().apply { addProperty("message", "Your report was sent: we will look into it.") })
    }

    /**
     * An automatic check of an online (or Satispay) recharge the user reports: "ok" when the wallet has
     * such a recharge from the day before the reported time up to a minute after it, else "ko".
     */
    private fun checkTicket(body: JsonObject, satispay: Boolean): MockResponse {
        val time = body.string("issueTime")?.toLongOrNull() ?: return ko(400, "no time")
        val recharge = transactions.lastOrNull {
            it.string("walletBrand") == body.string("walletBrand") && it.string("transactionType").orEmpty().let { type ->
                if (satispay) type.contains("SATISPAY") else type.endsWith("RECHARGE")
            } && (it.get("date")?.asLong ?: 0) in (time - 86_400_000)..(time + 60_000)
        }
        return if (recharge != null) ok(JsonObject().apply { addProperty("message", "Your recharge of ${recharge.string("transactionAmount")} was credited to your wallet.") })
        else koAnswer("We found no recharge at that time.", "0")
    }

    /** A ticket as the history lists it. */
    private fun ticketItem(ticket: JsonObject) = JsonObject().apply {
        add("ticketDate", ticket.get("ticketDate"))
        addProperty("ticketType", ticket.string("type"))
        addProperty("ticketSubtype", ticket.string("contentCode"))
        addProperty("ticketNotes", ticket.string("contentDescription") ?: ticket.string("notes"))
        addProperty("ticketStatus", ticket.string("status"))
        ticket.get("creditAmount")?.let { add("ticketCreditAmount", it) }
        addProperty("ticketSerialNumberVm", ticket.string("bleAddress"))
        ticket.getAsJsonArray("productsList")?.let { products -> add("ticketProducts", JsonArray().apply {
            products.forEach { add(JsonObject().apply { addProperty("productDescription", it.asString); addProperty("productQuantity", 1) }) }
        }) }
        addProperty("additionalData", listOf("orderId", "notificationId", "code", "orderNumber").firstNotNullOfOrNull { ticket.string(it) })
    }

    /** The wallet's purchases the server got, numbered from 1 in the order it got them. */
    private fun purchases(walletBrand: String?, filter: (JsonObject) -> Boolean) = JsonArray().apply {
        transactions.forEachIndexed { index, it ->
            if (it.string("walletBrand") == walletBrand && it.string("transactionType") == "PURCHASE" && filter(it)) add(JsonObject().apply {
                addProperty("transactionId", index + 1)
                addProperty("transactionTitle", it.string("selection"))
                addProperty("transactionAmount", it.string("transactionAmount"))
                add("transactionTime", it.get("date"))
                addProperty("transactionSerialNumberVm", it.string("bleAddress"))
            })
        }
    }

    /** A fridge product the logged user bought: its catalog entry, for the user holding the access token. */
    private fun fridgePurchaseItem(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        accounts.values.firstOrNull { it.string("userId") == url.queryParameter("userId") && it.string("accessToken") == request.getHeader("Authorization") }
            ?: return ko(401, "Not logged in.")
        val product = fridgeCatalogs.values.flatMap { it.getAsJsonArray("fridgeProductsList") ?: JsonArray() }.map { it.asJsonObject }
            .firstOrNull { it.string("fridgeProdCod") == url.queryParameter("productTag") } ?: return ko(404, "unknown product")
        return ok(JsonObject().apply {
            addProperty("fridgeProdTag", product.string("fridgeProdCod"))
            addProperty("fridgeProdDes", product.string("fridgeProdDes"))
            addProperty("fridgeProdImgUrl", product.string("fridgeProductImgUrl"))
            add("fridgeProdPrice", product.get("fridgeProdPrice"))
            addProperty("fridgeProdQuantity", 1)
        })
    }

    /** The wallet of the request's user with the request's brand. */
    private fun wallet(body: JsonObject): JsonObject? = users[body.string("userId")]?.get(body.string("walletBrand"))

    /** A new online recharge of the request's wallet (of the request's amount, if any); its id, or null for an unknown wallet. */
    private fun openPayment(body: JsonObject, service: String): String? {
        wallet(body) ?: return null
        val id = "$service-${UUID.randomUUID().toString().take(8)}"
        onlinePayments[id] = JsonObject().apply {
            addProperty("userId", body.string("userId")); addProperty("walletBrand", body.string("walletBrand")); addProperty("service", service)
            add("amount", body.get("amount"))
        }
        return id
    }

    /** Credits the user's open recharge (its amount, else the one given) once; the wallet's new credit, or null. */
    private fun creditPayment(userId: String?, id: String?, paid: BigDecimal? = null): JsonElement? {
        val payment = onlinePayments[id]?.takeIf { it.string("userId") == userId } ?: return null
        val wallet = users[payment.string("userId")]?.get(payment.string("walletBrand")) ?: return null
        val amount = payment.get("amount")?.takeIf { !it.isJsonNull }?.asBigDecimal ?: paid ?: return null
        onlinePayments.remove(id)
        wallet.addProperty("walletCredit", wallet.get("walletCredit").asBigDecimal.add(amount))
        return wallet.get("walletCredit")
    }

    /** XPay's finalize answers "OK" or "KO" with an error code; a card paid with a new contract is saved for one-click payments. */
    private fun xpayFinalize(body: JsonObject): MockResponse {
        xpayFinalizeError?.let { code -> return MockResponse().setBody(gson.toJson(JsonObject().apply {
            addProperty("result", "KO"); add("error", JsonObject().apply { addProperty("code", code); addProperty("message", "The order could not be confirmed.") })
        })) }
        val credit = creditPayment(body.string("userId"), body.string("codTrans"))
            ?: return MockResponse().setBody(gson.toJson(JsonObject().apply {
                addProperty("result", "KO"); add("error", JsonObject().apply { addProperty("code", "2"); addProperty("message", "Unknown or already paid order.") })
            }))
        val contracts = xpayContracts.getOrPut(body.string("userId")!!) { mutableListOf() }
        if (body.string("contractNumber") != null && contracts.none { it.string("contractNumber") == body.string("contractNumber") }) {
            contracts.add(JsonObject().apply { listOf("contractNumber", "pan").forEach { add(it, body.get(it)) }; add("brand", body.get("cardBrand")) })
        }
        return MockResponse().setBody(gson.toJson(JsonObject().apply {
            addProperty("result", "OK"); addProperty("paymentId", body.string("codTrans")); add("walletCredit", credit)
        }))
    }

    /** XPay's notification of an order paid on its page: the order of a wallet whose recharges come with the notification is credited. */
    private fun xpayNotification(paid: ApiFrontOfficeQPResponse) {
        val order = onlinePayments[paid.codTrans] ?: return
        if (wallet(order)?.get("walletRechargeServiceWorksWithNotification")?.asBoolean == true) creditPayment(order.string("userId"), paid.codTrans)
    }

    /**
     * Cloudpayments' finalize: the invoice of a transaction paid on its screen, or the one-click invoice charged to a saved card
     * (paid while that card is CloudpaymentsSDK.paidWith), is credited (statusCode 3); any other payment is declined.
     */
    private fun cloudpaymentsFinalize(body: JsonObject): MockResponse {
        val transaction = body.get("transactionId")?.asLong?.let { CloudpaymentsSDK.paid[it] }
        val invoice = transaction?.invoiceId ?: body.string("invoiceId")
        val card = cloudpaymentsCards[body.string("userId")]?.firstOrNull { it.string("token") == body.string("token") }
        val paid = transaction?.amount?.toBigDecimal() ?: body.get("amount")?.asBigDecimal?.takeIf { card != null && CloudpaymentsSDK.paidWith?.endsWith(card.string("cardLastFour")!!) == true }
        if (onlinePayments[invoice]?.string("userId") != body.string("userId")) return koAnswer("No Cloudpayments payment is open.", "404")
        val credit = paid?.let { creditPayment(body.string("userId"), invoice, it) } ?: return ok(JsonObject().apply {
            addProperty("statusCode", 5); addProperty("status", "Declined"); addProperty("invoiceId", invoice); addProperty("description", "The payment was declined.")
        })
        return ok(JsonObject().apply { addProperty("statusCode", 3); addProperty("invoiceId", invoice); add("walletCredit", credit) })
    }

    /**
     * A scanned code, answered from its data and the user's wallet of its brand: a top-up (OPERATOR_TRANSACTION) credits the
     * wallet with its amount and answers the new credit; a payment code answers the amount to pay. Any other code is refused.
     */
    private fun verifyQrCode(body: JsonObject): MockResponse {
        val code = qrCodes[body.string("qrCodeData")] ?: return koAnswer("This code is not valid: check it and scan it again.", "404")
        val wallet = code.brand?.let { users[body.string("userId")]?.get(it) ?: return koAnswer("This code is not for your wallets.", "403") }
        return ok(JsonObject().apply {
            addProperty("serviceType", code.type)
            if (code.type == "OPERATOR_TRANSACTION") {
                wallet!!.addProperty("walletCredit", wallet.get("walletCredit").asBigDecimal + code.amount!!)
                add("walletCredit", wallet.get("walletCredit"))
                addProperty("message", "${code.amount} added to your credit.")
            } else addProperty("paymentAmount", code.amount)
            code.microMarket?.let { serial -> add("serviceData", JsonObject().apply {
                addProperty("microMarketSerialNumber", serial)
                addProperty("microMarketName", servicesBackend.microMarkets[serial]?.string("microMarketName"))
            }) }
        })
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun ok(answer: JsonObject) = MockResponse().setBody(gson.toJson(answer.apply { addProperty("result", "ok") }))

    private fun ko(code: Int, message: String) = MockResponse().setResponseCode(code)
        .setBody(gson.toJson(JsonObject().apply { addProperty("result", "ko"); addProperty("message", message) }))
}
