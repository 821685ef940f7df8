/*
 * Keeps every setting as text in one SharedPreferences file; integers are parsed back from it.
 */
package core

import android.content.Context

/** Settings kept in the app's SharedPreferences. */
class PusheConfig(context: Context) {
    private val preferences = context.getSharedPreferences("fcm_config", Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = preferences.getString(key, null) ?: default

    /**
     * A missing or non-numeric value, e.g. "x", gives default; "3" gives 3.
     */
    fun getInteger(key: String, default: Int): Int = getString(key, "").toIntOrNull() ?: default

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
