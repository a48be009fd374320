/*
 * STAND-IN, NOT THE REAL BACKEND. A small HTTP server on 127.0.0.1 that replaces the shop's REST
 * API (wp-json/app/v1/) for the tests and the README's run command. It serves every path that
 * BffApiService, ProductsApi and CustomContentApi call, answering from the in-memory StubShop.
 * Errors come as the ErrorDto JSON the app parses: {"code", "message", "data": {"status"}}.
 */
package com.example.stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Requests run on a pool of four threads; each API call reads the current `shop` once and handles
 * the request while holding that instance's lock, so calls against one shop run one at a time.
 * `reset()` swaps in a fresh instance, so a request that has already taken the old shop finishes
 * against it.
 */
class StubShopServer(val port: Int) {
    /** The shop's state; reset() starts it again from its seed. */
    @Volatile
    var shop = StubShop("http://127.0.0.1:$port")
        private set
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val json = Moshi.Builder().build().adapter<Any>(Any::class.java).serializeNulls()
    private val mapAdapter = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = Executors.newFixedThreadPool(4)
    }

    fun start() = server.start()

    fun reset() { shop = StubShop("http://127.0.0.1:$port") }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val uri: URI = exchange.requestURI
            val path = uri.rawPath
            val query = parseQuery(uri.rawQuery)
            when {
                path.startsWith("/images/") -> {
                    send(exchange, 200, StubImages.png(path.removePrefix("/images/").removeSuffix(".png")), "image/png")
                }
                path.startsWith("/pay/") -> {
                    val id = path.removePrefix("/pay/").toLongOrNull() ?: -1L
                    val html = "<html><body><h1>Pago del pedido #$id</h1><p>Pasarela de pago de prueba.</p></body></html>"
                    send(exchange, 200, html.toByteArray(), "text/html; charset=utf-8")
                }
                path.startsWith(API_PREFIX) -> {
                    val route = path.removePrefix(API_PREFIX).trim('/')
                    val segments = route.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
                    val bodyText = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                    val body: Map<String, Any?> = if (bodyText.isBlank()) emptyMap() else mapAdapter.fromJson(bodyText) ?: emptyMap()
                    val request = StubRequest(
                        method = exchange.requestMethod.uppercase(),
                        segments = segments,
                        query = query,
                        body = body,
                        authorization = exchange.requestHeaders.getFirst("Authorization")
                    )
                    val current = shop
                    val answer = synchronized(current) { current.handle(request) }
                    send(exchange, answer.status, json.toJson(answer.body).toByteArray(), "application/json; charset=utf-8")
                }
                else -> send(exchange, 404, "{}".toByteArray(), "application/json")
            }
        } catch (e: Exception) {
            val body = json.toJson(mapOf("code" to "server_error", "message" to (e.message ?: "error"), "data" to mapOf("status" to 500)))
            send(exchange, 500, body.toByteArray(), "application/json")
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    companion object {
        const val API_PREFIX = "/wp-json/app/v1/"

        @Volatile
        private var running: StubShopServer? = null

        /**
         * The one server of this process, on the port of the app's base URL setting; later calls
         * give the same server.
         */
        @Synchronized
        fun ensureStarted(baseUrl: String): StubShopServer {
            running?.let { return it }
            val port = URI(baseUrl).port.takeIf { it > 0 } ?: 18080
            return StubShopServer(port).also { it.start(); running = it }
        }
    }
}

data class StubRequest(
    val method: String,
    val segments: List<String>,
    val query: Map<String, String>,
    val body: Map<String, Any?>,
    val authorization: String?
)

data class StubAnswer(val status: Int, val body: Any?)
