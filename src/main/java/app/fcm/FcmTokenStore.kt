/*
 * Fetches the FCM token and installation id through FirebaseManager's instances; only the token is
 * written to the config, where token reads it back.
 */
package app.fcm

import core.PusheConfig
import io.reactivex.rxjava3.core.Single

/** Keeps the FCM token in the config. */
internal class FcmTokenStore(
    private val firebaseManager: FirebaseManager,
    private val pusheConfig: PusheConfig
) {
    /**
     * Empty until a fetch has stored a token.
     */
    val token: String
        get() = pusheConfig.getString("fcm_token", "")

    /** Fetches a token, stores it, then emits it. */
    fun fetchToken(): Single<String> = firebaseManager.getMessaging().flatMap { messaging ->
        Single.create<String> { emitter ->
            messaging.getToken().addOnCompleteListener {
                // Stored before emitting, so a subscriber reading token on success sees the new
                // value.
                pusheConfig.putString("fcm_token", it.result)
                emitter.onSuccess(it.result)
            }
        }
    }

    fun fetchInstanceId(): Single<String> = firebaseManager.getInstallations().flatMap { installations ->
        Single.create<String> { emitter -> installations.getId().addOnCompleteListener { emitter.onSuccess(it.result) } }
    }
}
