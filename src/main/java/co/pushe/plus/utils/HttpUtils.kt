package co.pushe.plus.utils

import co.pushe.plus.internal.PusheException
import java.net.HttpURLConnection
import java.net.URL
import r6.t_2

class HttpUtils {
    /** GETs the url; the body is the result, and a failure or a non-2xx answer an error. */
    fun performRequest(url: String) = t_2.e<String> { emitter ->
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                val code = connection.responseCode
                if (code !in 200..299) throw PusheException("Request to $url answered $code")
                emitter.c(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            emitter.d(e)
        }
    }
}
