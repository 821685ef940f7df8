package core

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import moshi.JsonAdapter

class PusheMoshi {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    fun <T> adapter(type: Class<T>) = JsonAdapter(moshi.adapter(type))
}
