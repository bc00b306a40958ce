/*
 * Part of the stand-in for the app's backend server (BackendStandIn): the fridge reservation
 * (single fridge and office fridges), connected fridges and micro-markets, meal-voucher (OTP)
 * codes, surveys, notification statuses and purchase details. It keeps what it was given and
 * answers each request from it.
 */
package com.renrafen.vending.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse
import it.evroza.xpay.WebApi.Classes.FrontOffice
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.math.BigDecimal

class ServicesBackend(private val backend: BackendStandIn) {
    private val gson = Gson()

    /**
     * Serial number (or BLE name) -> fridge: fridgeTitle, fridgeSubtitle, walletBrand, fridgeOfficeCod,
     * fridgeOfficeDes, officeCity, products (fridgeProductCod, fridgeProductDes, fridgeProductPrice,
     * fridgeProductCategoryCod, fridgeProductCategoryDes), slots, allergens.
     */
    val fridges = mutableMapOf<String, JsonObject>()
    /** "userId/serial" -> product code -> quantity in the cart. */
    val carts = mutableMapOf<String, MutableMap<String, Int>>()
    /** userId -> the user's saved cards (payment methods). */
    val cards = mutableMapOf<String, MutableList<JsonObject>>()
    val reservations = mutableListOf<JsonObject>()
    /** XPay order number -> what it pays: a card to add, or a fridge cart (userId, serial, service). */
    private val orders = mutableMapOf<String, JsonObject>()
    /** Serial number -> micro-market: microMarketName, products (microMarketProdCod, microMarketProdDes, microMarketProdPrice). */
    val microMarkets = mutableMapOf<String, JsonObject>()
    /** Code -> voucher: walletBrand, amount, voucherOwnerName, confirm (asks for confirmation), used. */
    val vouchers = mutableMapOf<String, JsonObject>()
    /** Access mode -> the survey's questions. */
    val surveys = mutableMapOf<String, JsonArray>()
    val surveyStatuses = mutableListOf<JsonObject>()
    val notificationStatuses = mutableMapOf<Int, String>()
    /** Transaction (or reservation) id -> its products (productDes, productPrice, productQuantity). */
    val purchases = mutableMapOf<String, JsonArray>()

    fun answer(path: String, request: RecordedRequest, body: JsonObject): MockResponse? {
        val url = request.requestUrl!!
        val q = { name: String -> url.queryParameter(name) }
        val user = q("userId").orEmpty()
        val service = path.removePrefix("/").substringBefore('/')
        val office = service == "fridge-office-reservation"
        if (office || service == "fridge-reservation") return when (path.removePrefix("/$service")) {
            "/cart" -> if (request.method == "GET") cart(user, q("fridgeSerialNumber")!!, office) else setLine(user, q("fridgeSerialNumber")!!, body)
            "/cart/cancel" -> carts.remove("$user/${q("fridgeSerialNumber")}").let { ok(JsonObject().apply { addProperty("fridgeCartTotalAmount", 0) }) }
            "/payment-methods" -> paymentMethods(user, q("walletBrand"), q("fridgeSerialNumber")!!)
            "/checkout" -> checkout(user, q("walletBrand"), q("fridgeSerialNumber")!!, office, body)
            "/checkout/finalize" -> orders.remove(body.string("orderNumber"))?.takeIf { it.has("serial") }
                ?.let { reserve(it.string("userId")!!, it.string("serial")!!, office, card(it.string("userId")!!, null)) } ?: ko(404, "unknown order")
            "/list" -> ok(JsonObject().apply { add("fridgeReservationsList", JsonArray().apply { reservations.filter { it.string("userId") == user }.forEach { add(it) } }) })
            else -> null
        }
        return when (path) {
            "/fridges" -> ok(JsonObject().apply { add("fridgeList", fridgesOf(q("walletBrand"))) })
            "/user/offices" -> ok(JsonObject().apply {
                add("fridgeUserOffices", JsonArray().apply {
                    fridgesOf(q("walletBrand")).map { it.asJsonObject }.distinctBy { it.string("fridgeOfficeCod") }.forEach {
                        add(JsonObject().apply { addProperty("officeCod", it.string("fridgeOfficeCod")); addProperty("officeDes", it.string("fridgeOfficeDes")); addProperty("officeCity", it.string("officeCity")) })
                    }
                })
            })
            "/payment-method" -> ok(newOrder(JsonObject().apply { addProperty("userId", user) }).apply { addProperty("onlinePaymentService", "XPAY") })
            "/payment-method/finalize" -> orders.remove(body.string("orderNumber"))?.takeIf { !it.has("serial") }?.let {
                cards.getOrPut(user) { mutableListOf() }.add(card(user, "CARD${cards.values.sumOf { c -> c.size } + 1}", FrontOffice.paid[body.string("orderNumber")])); ok(JsonObject())
            } ?: ko(404, "unknown order")
            "/fridge/products" -> fridges[q("bleName")]?.let { ok(JsonObject().apply { add("fridgeProductsList", products(it, carts["$user/${q("bleName")}"], "fridgeProductCod", "fridgeProductQuantity")) }) }
                ?: ko(404, "unknown fridge")
            "/fridge/cart" -> connectedFridgeCart(user, q("bleName")!!, body)
            "/micromarket/products" -> microMarkets[q("microMarketSerialNumber")]?.let { market ->
                ok(JsonObject().apply { add("microMarketProductsList", products(market, carts["$user/${q("microMarketSerialNumber")}"], "microMarketProdCod", "microMarketProdQuantity")) })
            } ?: ko(404, "unknown micro-market")
            "/micromarket/cart" -> microMarketCart(user, q("microMarketSerialNumber"), body)
            "/otp/verify" -> voucher(user, q("walletBrand"), body)
            "/survey" -> ok(JsonObject().apply { add("surveyList", surveys[q("surveyAccessMode")] ?: JsonArray()) })
            "/survey/status" -> { surveyStatuses.add(body); ok(JsonObject()) }
            "/survey/close" -> { surveys.remove(q("surveyAccessMode")); ok(JsonObject()) }
            "/notifications/status" -> { notificationStatuses[q("notifId")!!.toInt()] = q("status")!!; ok(JsonObject()) }
            "/transactions/purchase" -> purchases[q("transactionId")]?.let { ok(JsonObject().apply { add("purchasesList", it) }) } ?: ko(404, "unknown transaction")
            else -> null
        }
    }

    private fun fridgesOf(brand: String?) = JsonArray().apply {
        fridges.forEach { (serial, fridge) -> if (fridge.string("walletBrand") == brand) add(fridge.deepCopy().apply { addProperty("fridgeSerialNumber", serial); remove("products") }) }
    }

    /** The fridge's products, each with the quantity the cart holds of it. */
    private fun products(fridge: JsonObject, cart: Map<String, Int>?, code: String, quantity: String) = JsonArray().apply {
        fridge.getAsJsonArray("products").forEach { add(it.asJsonObject.deepCopy().apply { addProperty(quantity, cart?.get(string(code)) ?: 0) }) }
    }

    private fun total(fridge: JsonObject, cart: Map<String, Int>?) = fridge.getAsJsonArray("products").map { it.asJsonObject }
        .sumOf { (cart?.get(it.string("fridgeProductCod")) ?: 0).toBigDecimal() * it.get("fridgeProductPrice").asBigDecimal }

    private fun cart(user: String, serial: String, office: Boolean): MockResponse {
        val fridge = fridges[serial] ?: return ko(404, "unknown fridge")
        val cart = carts["$user/$serial"]
        return ok(JsonObject().apply {
            addProperty("fridgeTitle", fridge.string(if (office) "fridgeOfficeDes" else "fridgeTitle"))
            addProperty("fridgeSubtitle", fridge.string("fridgeSubtitle"))
            add("fridgeProductsList", products(fridge, cart, "fridgeProductCod", "fridgeProductQuantity"))
            add("fridgeDeliveryTimeSlotList", fridge.get("slots") ?: JsonArray())
            add("fridgeAllergeneList", fridge.get("allergens") ?: JsonArray())
            addProperty("fridgeCartTotalAmount", total(fridge, cart))
        })
    }

    /** Sets a cart line to the quantity sent (0 removes it); a product the fridge hasn't is refused. */
    private fun setLine(user: String, serial: String, body: JsonObject): MockResponse {
        val fridge = fridges[serial] ?: return ko(404, "unknown fridge")
        val code = body.string("fridgeProductCod")
        if (fridge.getAsJsonArray("products").none { it.asJsonObject.string("fridgeProductCod") == code }) return answer("ko", "This product is not available.")
        val cart = carts.getOrPut("$user/$serial") { mutableMapOf() }
        body.get("fridgeProductQuantity").asInt.let { if (it > 0) cart[code!!] = it else cart.remove(code) }
        return ok(JsonObject().apply { addProperty("fridgeCartTotalAmount", total(fridge, cart)) })
    }

    private fun paymentMethods(user: String, brand: String?, serial: String): MockResponse {
        if (carts["$user/$serial"].isNullOrEmpty()) return answer("ko", "Your cart is empty.")
        val wallet = backend.users[user]?.get(brand) ?: return ko(404, "unknown wallet")
        return ok(JsonObject().apply {
            add("fridgePaymentMethods", JsonArray().apply {
                add(JsonObject().apply { addProperty("paymentMethodType", "WALLET"); add("paymentMethodCredit", wallet.get("walletCredit")) })
                (cards[user] ?: listOf(card(user, null))).forEach { add(it) }
            })
        })
    }

    /** A card payment method; a saved one (with an id) is the card its XPay order was paid with, as XPay told the server. */
    private fun card(user: String, id: String?, paid: ApiFrontOfficeQPResponse? = null) = JsonObject().apply {
        addProperty("paymentMethodType", "CREDIT_CARD")
        if (id != null) { addProperty("paymentMethodId", id); addProperty("paymentMethodName", paid?.brand); addProperty("paymentMethodIdentifier", paid?.extraParameters?.get("pan") as String?) }
    }

    /** Wallet: paid from the wallet's credit at once. Card: an XPay order, reserved once finalized. */
    private fun checkout(user: String, brand: String?, serial: String, office: Boolean, body: JsonObject): MockResponse {
        val fridge = fridges[serial] ?: return ko(404, "unknown fridge")
        val cart = carts["$user/$serial"]
        if (cart.isNullOrEmpty()) return answer("ko", "Your cart is empty.")
        val total = total(fridge, cart)
        if (body.string("paymentMethodType") != "WALLET") return ok(JsonObject().apply {
            addProperty("fridgeOnlinePaymentService", "XPAY")
            addProperty("fridgeCartTotalAmount", total)
            addProperty("xPayTimeout", 5)
            add("fridgeXPayParameters", newOrder(JsonObject().apply { addProperty("userId", user); addProperty("serial", serial) }))
        })
        val wallet = backend.users[user]?.get(brand) ?: return ko(404, "unknown wallet")
        val credit = wallet.get("walletCredit").asBigDecimal - total
        if (credit < BigDecimal.ZERO) return answer("ko", "Your credit is not enough.")
        wallet.addProperty("walletCredit", credit)
        return reserve(user, serial, office, JsonObject().apply { addProperty("paymentMethodType", "WALLET"); addProperty("paymentMethodCredit", credit) })
    }

    /** The cart becomes a reservation, paid with the payment method given. */
    private fun reserve(user: String, serial: String, office: Boolean, paidWith: JsonObject): MockResponse {
        val fridge = fridges[serial]!!
        val cart = carts.remove("$user/$serial")
        val id = (reservations.size + 1).toString()
        reservations.add(JsonObject().apply {
            addProperty("userId", user); addProperty("fridgeReservationId", id); addProperty("fridgeSerialNumber", serial)
            addProperty("fridgeTitle", fridge.string("fridgeTitle")); addProperty("fridgeReservationStatus", "CONFIRMED")
        })
        purchases[id] = JsonArray().apply {
            fridge.getAsJsonArray("products").map { it.asJsonObject }.filter { (cart?.get(it.string("fridgeProductCod")) ?: 0) > 0 }.forEach {
                add(JsonObject().apply { addProperty("productDes", it.string("fridgeProductDes")); add("productPrice", it.get("fridgeProductPrice")); addProperty("productQuantity", cart!![it.string("fridgeProductCod")]) })
            }
        }
        return ok(JsonObject().apply {
            add("fridgePaymentMethod", paidWith)
            addProperty("fridgeCartTotalAmount", total(fridge, cart))
            add("fridgeProductsList", JsonArray().apply { products(fridge, cart, "fridgeProductCod", "fridgeProductQuantity").filter { it.asJsonObject.get("fridgeProductQuantity").asInt > 0 }.forEach { add(it) } })
            addProperty("fridgeTitle", fridge.string("fridgeTitle"))
            if (office) add("fridgeOffice", JsonObject().apply { addProperty("officeCod", fridge.string("fridgeOfficeCod")); addProperty("officeDes", fridge.string("fridgeOfficeDes")) })
            addProperty("fridgeReservationId", id)
        })
    }

    /** A new XPay order paying for the given purchase; its parameters for the XPay page. */
    private fun newOrder(purchase: JsonObject) = JsonObject().apply {
        val number = "ORD${orders.size + 1}"
        orders[number] = purchase
        addProperty("xPayApiKey", "api-key"); addProperty("xPaySecretKey", "secret-key"); addProperty("xPayOrderNumber", number)
        addProperty("xPayContractNumber", "contract-${purchase.string("userId")}"); addProperty("xPayTimeout", 5)
    }

    private fun connectedFridgeCart(user: String, bleName: String, body: JsonObject): MockResponse {
        val fridge = fridges[bleName] ?: return ko(404, "unknown fridge")
        val code = body.string("productCod")
        if (fridge.getAsJsonArray("products").none { it.asJsonObject.string("fridgeProductCod") == code }) return answer("ko", "This product is not available.")
        carts.getOrPut("$user/$bleName") { mutableMapOf() }[code!!] = body.get("quantity").asInt
        return ok(JsonObject().apply { addProperty("shoppingCartId", carts.keys.indexOf("$user/$bleName") + 1) })
    }

    private fun microMarketCart(user: String, serial: String?, body: JsonObject): MockResponse {
        val market = microMarkets[serial] ?: return ko(404, "unknown micro-market")
        val code = body.string("productCod")
        if (market.getAsJsonArray("products").none { it.asJsonObject.string("microMarketProdCod") == code }) return answer("ko", "This product is not available.")
        carts.getOrPut("$user/$serial") { mutableMapOf() }[code!!] = body.get("quantity").asInt
        return ok(JsonObject())
    }

    /** A voucher code of the wallet's brand, not used yet, loads its amount on the wallet (after confirmation if it asks for it). */
    private fun voucher(user: String, brand: String?, body: JsonObject): MockResponse {
        val voucher = vouchers[body.string("otp")]?.takeIf { it.string("walletBrand") == brand && it.get("used")?.asBoolean != true }
            ?: return answer("ko", "This code is not valid.")
        val wallet = backend.users[user]?.get(brand) ?: return ko(404, "unknown wallet")
        if (body.string("action") == "CANCEL_OTP") return answer("ok", "The code was not loaded.")
        if (body.string("action") == "VERIFY_OTP" && voucher.get("confirm")?.asBoolean == true) return answer("CONFIRMATION_REQUIRED", "Load ${voucher.string("amount")} on your wallet?")
        voucher.addProperty("used", true)
        wallet.addProperty("walletCredit", wallet.get("walletCredit").asBigDecimal + voucher.get("amount").asBigDecimal)
        return MockResponse().setBody(gson.toJson(JsonObject().apply {
            addProperty("result", "TRANSACTION_REGISTERED"); addProperty("message", "${voucher.string("amount")} loaded on your wallet.")
            add("walletCredit", wallet.get("walletCredit")); addProperty("voucherOwnerName", voucher.string("voucherOwnerName"))
        }))
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun answer(result: String, message: String) =
        MockResponse().setBody(gson.toJson(JsonObject().apply { addProperty("result", result); addProperty("message", message) }))

    private fun ok(answer: JsonObject) = MockResponse().setBody(gson.toJson(answer.apply { addProperty("result", "ok") }))

    private fun ko(code: Int, message: String) = MockResponse().setResponseCode(code)
        .setBody(gson.toJson(JsonObject().apply { addProperty("result", "ko"); addProperty("message", message) }))
}
