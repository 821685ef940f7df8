/*
 * One Moshi whose Kotlin reflection factory maps Kotlin classes, using constructor defaults for
 * absent JSON fields.
 */
package core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class PusheMoshi {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)
}
