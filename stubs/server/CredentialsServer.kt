// Stand-in for the credentials server, which is not here: on 127.0.0.1 and a free port, it holds
// credentials by app id and answers a GET whose path ends in that app id with their JSON, else 404.
package server

import co.pushe.plus.fcm.messages.http.FirebaseCredentials
import com.sun.net.httpserver.HttpServer
import core.PusheMoshi
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class CredentialsServer : AutoCloseable {
    private val adapter = PusheMoshi().adapter(FirebaseCredentials::class.java)
    private val credentials = ConcurrentHashMap<String, FirebaseCredentials>()
    val requests = AtomicInteger()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.incrementAndGet()
            val appId = exchange.requestURI.path.trimEnd('/').substringAfterLast('/')
            val body = credentials[appId]?.takeIf { exchange.requestMethod == "GET" }?.let { adapter.toJson(it).toByteArray() }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    /** The value for the `fcm_cred_sync_url` setting. */
    val url = "http://127.0.0.1:${server.address.port}/credentials/{app_id}/"

    fun put(appId: String, credentials: FirebaseCredentials) {
        this.credentials[appId] = credentials
    }

    override fun close() = server.stop(0)
}
