/*
 * Wires the module from one Context: a single manifest reader, config and FirebaseManager are
 * shared by the token store, command handler and token provider, so all of them see the same
 * settings and Firebase state.
 */
package app.fcm

import android.content.Context
import co.pushe.plus.utils.HttpUtils
import core.CommandHandler
import core.PusheConfig
import core.PusheMoshi
import core.TokenProvider

/** The module's start: a host app creates it with its Context. */
class FcmModule(context: Context) {
    private val fcmManifest = FcmManifest(context)
    private val pusheConfig = PusheConfig(context)
    private val firebaseManager = FirebaseManager(context, fcmManifest, pusheConfig, HttpUtils(), PusheMoshi())
    private val fcmTokenStore = FcmTokenStore(firebaseManager, pusheConfig)

    val commandHandler: CommandHandler = FcmCommandHandler(fcmManifest, firebaseManager, fcmTokenStore)
    val tokenProvider: TokenProvider = FcmTokenProvider(FcmHandler(), fcmTokenStore, firebaseManager)

    /**
     * Passes straight through to FirebaseManager, so a provider set after construction still
     * reaches every later fetch.
     */
    var customProvider: CustomFirebaseProvider?
        get() = firebaseManager.customProvider
        set(value) {
            firebaseManager.customProvider = value
        }
}
