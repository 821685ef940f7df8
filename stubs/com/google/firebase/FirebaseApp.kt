// Stand-in for the Firebase app (no registry here serves Firebase): the process's apps kept by
// name, each with its options and its messaging and installations, made once when first asked.
package com.google.firebase

import android.content.Context
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Deleting only drops the name; a real deleted app refuses later use.
 */
class FirebaseApp private constructor(private val name: String, val options: FirebaseOptions) {
    private val components = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(type: Class<T>): T = components.getOrPut(type) {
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
        private val apps = LinkedHashMap<String, FirebaseApp>()

        fun getInstance(): FirebaseApp = synchronized(apps) { apps[DEFAULT] } ?: throw IllegalStateException("Default app is not initialized")

        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.values.toList() }

        fun initializeApp(context: Context, options: FirebaseOptions) = initializeApp(context, options, DEFAULT)

        fun initializeApp(context: Context, options: FirebaseOptions, name: String): FirebaseApp = synchronized(apps) {
            check(name !in apps) { "App $name already exists" }
            FirebaseApp(name, options).also { apps[name] = it }
        }
    }
}
