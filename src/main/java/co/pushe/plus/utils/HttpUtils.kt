package co.pushe.plus.utils

import co.pushe.plus.internal.PusheException
import io.reactivex.rxjava3.core.Single
import java.net.HttpURLConnection
import java.net.URL

class HttpUtils {
    /** GETs the url; the body is the result, and a failure or a non-2xx answer an error. */
    fun performRequest(url: String) = Single.create<String> { emitter ->
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                val code = connection.responseCode
                // This is thrown inside the outer try, so it reaches the subscriber through
                // tryOnError.
                if (code !in 200..299) throw PusheException("Request to $url answered $code")
                emitter.onSuccess(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // tryOnError does not raise an undeliverable error once the subscriber is disposed.
            emitter.tryOnError(e)
        }
    }
}
