/*
 * Runs the command ids listed in the commands system property on a module whose credentials come
 * only from a local server, then prints the first line of each FCM and Debug log.
 */
package app.fcm

import co.pushe.plus.fcm.messages.http.FirebaseCredentials
import core.PusheConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import server.CredentialsServer

/** The host for README's start command; the plain test run leaves it out. */
@RunWith(RobolectricTestRunner::class)
class FcmExample {
    /**
     * Maps each command id to the text awaitLog waits for.
     */
    private val messages = mapOf(
        "fcm_token_value" to "FCM token", "fcm_token_fetch" to "FCM token fetched",
        "log_fcm" to "Fcm details", "revoke_fcm" to "Fcm token revoked"
    )

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        app.setMetaData("fcm_sender_id" to 123456, "app_id" to "example-app", "fcm_prefer_http_credentials" to true)
        CredentialsServer().use { server ->
            server.put("example-app", FirebaseCredentials("ZXmtjYPhYT5sIPp=", "example-project", "1:123456:android:example", "123456"))
            // Stored before FcmModule is created; the server matches the path's last segment, so
            // {app_id} must be replaced by the app id.
            PusheConfig(app).putString("fcm_cred_sync_url", server.url)
            val module = FcmModule(app)
            // E.g. -Dcommands=log_fcm,,revoke_fcm runs two commands; an unset property runs none.
            for (command in System.getProperty("commands", "").split(',').filter { it.isNotBlank() }) {
                val message = messages[command]
                if (message == null) println("$command: not handled") else module.awaitLog(command, message)
            }
        }
        for (log in ShadowLog.getLogs().filter { it.tag == "FCM" || it.tag == "Debug" }) {
            println("${log.tag}: ${log.msg.lineSequence().first()}")
        }
    }
}
