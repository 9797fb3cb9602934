/*
 * Stand-in for the merchant server that the library calls, which no registry serves: a small working
 * replacement on this machine's loopback. It keeps its merchants in stubs/server/merchants.json and its
 * transactions in memory, and answers the five calls of DataInterface as JSON in the models' shape.
 */
package com.teldevik.merchantserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.teldevik.microatmlib.appvitals.ApplicationConstants
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.UUID

class MerchantServer(dataFile: File, port: Int) {

    class Merchant(
        val partnerId: String,
        val apiKey: String,
        val merchantCode: String,
        val merchantId: String,
        val password: String,
        val superMerchantId: String
    )

    class Setup(val token: String, val merchants: List<Merchant>)

    class Transaction(val merchant: Merchant, val type: String, val referenceNumber: String)

    private val gson = Gson()
    private val setup = gson.fromJson(dataFile.readText(), Setup::class.java)
    private val open = HashMap<String, Transaction>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = http.address.port

    init {
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun answer(exchange: HttpExchange) {
        val form = exchange.requestBody.reader().readText().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split("=", limit = 2) + "").map { part -> URLDecoder.decode(part, "UTF-8") }
            key to value
        }
        val merchant = setup.merchants.find { it.partnerId == form["partnerId"] && it.apiKey == form["apiKey"] }
        val body = synchronized(this) {
            when {
                exchange.requestHeaders.getFirst("token") != setup.token -> refuse("Invalid token")
                merchant == null -> refuse("Unknown partnerId or apiKey")
                else -> when (exchange.requestURI.path) {
                    "/authenticateMerchant" -> authenticate(merchant, form)
                    "/initBalanceEnquiry" -> init(merchant, form, "BE")
                    "/initCashWithdraw" -> init(merchant, form, "CW")
                    "/commitBalanceEnquiry" -> commit(merchant, form, "BE")
                    "/commitCashWithdraw" -> commit(merchant, form, "CW")
                    else -> null
                }
            }
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun refuse(message: String, responseCode: Int = 0) =
        mapOf("status" to false, "response" to 0, "response_code" to responseCode, "message" to message)

    private fun success(message: String, data: Map<String, String?>) =
        mapOf("status" to true, "response" to 1, "response_code" to 0, "message" to message, "data" to data)

    private fun authenticate(merchant: Merchant, form: Map<String, String>) =
        if (form["merchantCode"] == merchant.merchantCode) mapOf("status" to true, "response" to 1, "message" to "Merchant authenticated")
        else refuse("Merchant code does not match the partner")

    private fun init(merchant: Merchant, form: Map<String, String>, type: String): Map<String, Any> {
        val referenceNumber = form["referenceNumber"].toString()
        if (open.values.any { it.referenceNumber == referenceNumber }) {
            return refuse("Transaction $referenceNumber is already in process", 12)
        }
        val transactionId = UUID.randomUUID().toString()
        open[transactionId] = Transaction(merchant, type, referenceNumber)
        return success("Transaction initiated", mapOf(
            "transactionId" to transactionId,
            "merchantId" to merchant.merchantId,
            "password" to merchant.password,
            "supermerchantId" to merchant.superMerchantId,
            "amount" to form["amount"],
            "remarks" to form["remarks"],
            "mobile" to form["mobileNumber"],
            "latitude" to form["latitude"],
            "longitude" to form["longitude"]
        ))
    }

    private fun commit(merchant: Merchant, form: Map<String, String>, type: String): Map<String, Any> {
        val transactionId = form["transactionId"].toString()
        val transaction = open[transactionId]
        if (transaction == null || transaction.merchant != merchant || transaction.type != type) {
            return refuse("No open $type transaction $transactionId for this merchant")
        }
        open.remove(transactionId)
        return success("Transaction committed", mapOf(
            "response" to form["response"],
            "transAmount" to form["transactionAmount"],
            "balAmount" to form["balAmount"],
            "bankRrn" to form["bankRrn"],
            "txnid" to transactionId,
            "transType" to form["transType"],
            "type" to form["type"],
            "cardNumber" to form["cardNum"],
            "cardType" to form["cardType"],
            "terminalId" to form["terminalId"],
            "bankName" to form["bankName"]
        ))
    }
}

/**
 * Starts the server on the port given first on the command line, or on that of the library's default
 * base URL.
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: URI(ApplicationConstants.baseUrl).port
    val server = MerchantServer(File("stubs/server/merchants.json"), port)
    println("Merchant server listening on http://127.0.0.1:${server.port}/")
}
