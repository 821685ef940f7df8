// Stand-in for the shrunk JSON adapter that core's Moshi holder hands out; hands on to Moshi.
package moshi

class JsonAdapter<T>(private val adapter: com.squareup.moshi.JsonAdapter<T>) {
    fun b(json: String): T? = try {
        adapter.fromJson(json)
    } catch (e: Exception) {
        null
    }
}
