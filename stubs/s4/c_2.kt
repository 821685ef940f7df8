// Stand-in for a shrunk Firebase app (no registry here serves Firebase): the process's apps kept by
// name, each with its options and its messaging and installations, made once when first asked.
package s4

import android.content.Context
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

class c_2 private constructor(private val name: String, private val options: i_2) {
    private val components = HashMap<Class<*>, Any>()

    fun l() = options

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> g(type: Class<T>): T = components.getOrPut(type) {
        when (type) {
            FirebaseMessaging::class.java -> FirebaseMessaging(this)
            FirebaseInstallations::class.java -> FirebaseInstallations()
            else -> throw IllegalArgumentException("No component $type in app $name")
        }
    } as T

    /** Removes this app from the process, as an app is deleted. */
    fun delete() = synchronized(apps) { apps.remove(name) }

    companion object {
        private const val DEFAULT = "[DEFAULT]"
        private val apps = LinkedHashMap<String, c_2>()

        fun j(): c_2 = synchronized(apps) { apps[DEFAULT] } ?: throw IllegalStateException("Default app is not initialized")

        fun i(context: Context): List<c_2> = synchronized(apps) { apps.values.toList() }

        fun p(context: Context, options: i_2) = q(context, options, DEFAULT)

        fun q(context: Context, options: i_2, name: String): c_2 = synchronized(apps) {
            check(name !in apps) { "App $name already exists" }
            c_2(name, options).also { apps[name] = it }
        }
    }
}
