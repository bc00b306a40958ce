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

class BackendStandIn {
    private val server = MockWebServer()
    private val gson = Gson()

    /** userId -> the user's wallets by brand. */
    val users = mutableMapOf<String, MutableMap<String, JsonObject>>()
    val transactions = mutableListOf<JsonObject>()
    val sessionLogs = mutableListOf<JsonObject>()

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

    private fun answer(request: RecordedRequest): MockResponse {
        val body = request.body.readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        return when (request.requestUrl?.encodedPath) {
            "/log/session" -> {
                sessionLogs.add(body)
                ok(JsonObject())
            }
            "/transactions/recovery" -> recovery(body)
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

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun ok(answer: JsonObject) = MockResponse().setBody(gson.toJson(answer.apply { addProperty("result", "ok") }))

    private fun ko(code: Int, message: String) = MockResponse().setResponseCode(code)
        .setBody(gson.toJson(JsonObject().apply { addProperty("result", "ko"); addProperty("message", message) }))
}
