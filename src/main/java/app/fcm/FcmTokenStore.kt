package app.fcm

import core.PusheConfig
import r6.t_2

/** Keeps the FCM token in the config. */
internal class FcmTokenStore(
    private val firebaseManager: FirebaseManager,
    private val pusheConfig: PusheConfig
) {
    val token: String
        get() = pusheConfig.getString("fcm_token", "")

    /** Fetches a token, stores it, then emits it. */
    fun fetchToken(): t_2<String> = firebaseManager.getMessaging().o { messaging ->
        t_2.e<String> { emitter ->
            messaging.getToken().h {
                pusheConfig.putString("fcm_token", it.result)
                emitter.c(it.result)
            }
        }
    }

    fun fetchInstanceId(): t_2<String> = firebaseManager.getInstallations().o { installations ->
        t_2.e<String> { emitter -> installations.getId().h { emitter.c(it.result) } }
    }
}
