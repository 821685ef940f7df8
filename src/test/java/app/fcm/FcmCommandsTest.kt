/*
 * Drives FcmModule under Robolectric with credentials in the manifest, sending commands through
 * commandHandler and checking the log lines they write; setMetaData, awaitLog and fetchedToken
 * serve the other test classes too.
 */
package app.fcm

import android.app.Application
import android.os.Bundle
import com.google.firebase.FirebaseApp
import core.CommandInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FcmCommandsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var module: FcmModule

    @Before
    fun setUp() {
        // The stub's app registry is a static map that outlives each test, and a name can be
        // initialized only once.
        FirebaseApp.getApps(app).forEach { it.delete() }
        ShadowLog.clear()
        // The sender id goes in as an Int, checking that FcmManifest reads numbers as text.
        app.setMetaData(
            "fcm_sender_id" to 123456, "fcm_api_key" to "dGVzdC1rZXk=",
            "fcm_project_id" to "test-project", "fcm_app_id" to "1:123456:android:test"
        )
        module = FcmModule(app)
    }

    private fun run(commandId: String, message: String) = module.awaitLog(commandId, message)

    @Test
    fun tokenFetchStoresTheTokenThatTheProviderGives() {
        assertEquals("", module.tokenProvider.getToken())
        val token = module.fetchedToken()
        // Stub tokens read "<sender id>:<uuid>", so this prefix shows the manifest sender id
        // reached Firebase.
        assertTrue(token.startsWith("123456:"))
        assertEquals(token, module.tokenProvider.getToken())
    }

    @Test
    fun tokenValueLogsTheStoredToken() {
        assertEquals("FCM token: Token=", run("fcm_token_value", "FCM token"))
        val token = module.fetchedToken()
        assertEquals("FCM token: Token=$token", run("fcm_token_value", "FCM token"))
    }

    @Test
    fun logFcmLogsSenderIdTokenAndInstanceId() {
        val line = run("log_fcm", "Fcm details")
        assertTrue(line, Regex("Sender Id=123456, Fcm Token=123456:\\S+, Instance id=\\S+").matches(line.substringAfter(": ")))
    }

    @Test
    fun revokeFcmDeletesTheToken() {
        val token = module.fetchedToken()
        assertEquals("Fcm token revoked: Sender Id=123456, Previous Token=$token", run("revoke_fcm", "Fcm token revoked"))
        // The stub makes a new UUID once deleteToken has cleared the token, so a refetch differs.
        assertNotEquals(token, module.fetchedToken())
    }

    @Test
    fun unknownCommandIsLeftToOtherHandlers() {
        assertFalse(module.commandHandler.handleCommand("fcm_unknown", CommandInput()))
    }
}

/** Gives the app these manifest meta-data values. */
internal fun Application.setMetaData(vararg values: Pair<String, Any>) {
    // FcmManifest reads meta-data only in its constructor, so call this before creating FcmModule;
    // each call replaces the whole Bundle.
    shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo!!.metaData = Bundle().apply {
        // Booleans and Ints keep their type so getBoolean works; any other value must be a String.
        values.forEach { (key, value) ->
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                else -> putString(key, value as String)
            }
        }
    }
}

/** Sends a command and gives the line that it logs, waiting for it to be written. */
internal fun FcmModule.awaitLog(commandId: String, message: String): String {
    val seen = ShadowLog.getLogs().size
    assertTrue(commandHandler.handleCommand(commandId, CommandInput()))
    // Polls 200 times at 50 ms, about 10 seconds, since the line may come after handleCommand
    // returns.
    repeat(200) {
        // Compares the first line's text before ": ", so "FCM token: Token=abc" matches "FCM
        // token" despite any stack trace; returns the whole message.
        ShadowLog.getLogs().drop(seen).firstOrNull { it.msg.lines()[0].substringBefore(": ") == message }?.let { return it.msg }
        Thread.sleep(50)
    }
    throw AssertionError("'$message' not logged")
}

/** Sends fcm_token_fetch and gives the token that it logs. */
internal fun FcmModule.fetchedToken() = awaitLog("fcm_token_fetch", "FCM token fetched").substringAfter("Token=")
