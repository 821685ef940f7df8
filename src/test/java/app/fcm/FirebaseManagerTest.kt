/*
 * Checks through FcmModule how Firebase is chosen and set up: HTTP credentials fetched by app id,
 * blank fields, the retry limit, a missing sender id, the default app and a custom provider.
 */
package app.fcm

import android.app.Application
import co.pushe.plus.fcm.messages.http.FirebaseCredentials
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import core.PusheConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import server.CredentialsServer

/** FirebaseManager's rules, seen through the start and the credentials stand-in. */
@RunWith(RobolectricTestRunner::class)
class FirebaseManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = PusheConfig(app)
    private val server = CredentialsServer()
    /**
     * Own credentials, all as strings, with sender id "123".
     */
    private val ownCredentials = arrayOf("fcm_sender_id" to "123", "fcm_api_key" to "a2V5", "fcm_project_id" to "p", "fcm_app_id" to "a")

    @Before
    fun setUp() {
        FirebaseApp.getApps(app).forEach { it.delete() }
        ShadowLog.clear()
        // Stored before each start, pointing credential requests at this test's server, which
        // tearDown closes.
        config.putString("fcm_cred_sync_url", server.url)
    }

    @After
    fun tearDown() = server.close()

    private fun start(vararg metaData: Pair<String, Any>): FcmModule {
        app.setMetaData(*metaData)
        return FcmModule(app)
    }

    /**
     * Stub options need an api key and app id; "[DEFAULT]" makes it the app getInstance() returns.
     */
    private fun app(senderId: String, name: String) = FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApiKey("k").setApplicationId("a").setGcmSenderId(senderId).build(), name)

    @Test
    fun httpCredentialsForTheAppIdAreFetchedAndStored() {
        // Server sender id 777 differs from the manifest's 123, so a "777:" token shows the
        // fetched credentials won.
        server.put("app-1", FirebaseCredentials("a2V5", "project", "1:777:a", "777"))
        val module = start("fcm_sender_id" to "123", "app_id" to "app-1", "fcm_prefer_http_credentials" to true)
        assertTrue(module.fetchedToken().startsWith("777:"))
        assertEquals(listOf("a2V5", "project", "1:777:a", "777"),
            listOf("fcm_api_key", "fcm_project_id", "fcm_app_id", "fcm_sender_id").map { config.getString(it, "") })
    }

    @Test
    fun blankSenderIdAndSyncUrlKeepThoseStoredBefore() {
        config.putString("fcm_sender_id", "555")
        // Blank sender id and empty sync URL; the test expects the stored 555 and URL to be kept,
        // not the manifest's 123.
        server.put("app-1", FirebaseCredentials("a2V5", "project", "1:555:a", " ", ""))
        assertTrue(start("app_id" to "app-1", "fcm_sender_id" to "123", "fcm_prefer_http_credentials" to true).fetchedToken().startsWith("555:"))
        assertEquals("555", config.getString("fcm_sender_id", ""))
        assertEquals(server.url, config.getString("fcm_cred_sync_url", ""))
    }

    @Test
    fun retriesEndAtMaxRetryAndWithoutAppIdNoRequestIsMade() {
        // Parsed by getInteger; no credentials exist for app-1, so each request gets 404 and
        // exactly three are expected.
        config.putString("fcm_max_retry", "3")
        assertEquals("", start("fcm_sender_id" to "123", "app_id" to "app-1", "fcm_prefer_http_credentials" to true).fetchedToken())
        assertEquals(3, server.requests.get())
        // Without app_id no request is made, so the count stays 3.
        assertEquals("", start("fcm_sender_id" to "123", "fcm_prefer_http_credentials" to true).fetchedToken())
        assertEquals(3, server.requests.get())
    }

    @Test
    fun withoutSenderIdTheAppFailsOnceAndRevokeOnlyWarns() {
        val warning = start("app_id" to "app-1").awaitLog("revoke_fcm", "Failed to retrieve FirebaseMessaging to deleteToken")
        // The stack trace in the warning names the exception; the initialization failure must be
        // logged only once.
        assertTrue(warning.contains("FirebaseNotInitializedException: SenderId must be present"))
        assertEquals(1, ShadowLog.getLogs().count { it.msg.startsWith("Failed to initialize FirebaseApp") })
        assertEquals(1, ShadowLog.getLogsForTag("Debug").size)
    }

    @Test
    fun defaultAppIsUsedOnlyWhenItsSenderIdMatches() {
        val default = app("123", "[DEFAULT]")
        // Default sender id 123 matches the manifest, so the module must reuse the default app's
        // token.
        assertEquals(FirebaseMessaging.getInstance().getToken().result, start("fcm_use_default_firebase" to true, *ownCredentials).fetchedToken())
        default.delete()
        // A default with sender id 999 no longer matches, so tokens come from the module's own
        // credentials.
        app("999", "[DEFAULT]")
        assertTrue(start("fcm_use_default_firebase" to true, *ownCredentials).fetchedToken().startsWith("123:"))
    }

    @Test
    fun customProviderComesFirstAndOneThatThrowsIsPassedOver() {
        val host = app("42", "host")
        val messaging = host.get(FirebaseMessaging::class.java)
        val module = start(*ownCredentials)
        module.customProvider = provider({ host }, messaging)
        // Sender Id stays the manifest's 123 while token and instance id come from the host app,
        // installations too, though provideInstallations gives null.
        assertEquals("Sender Id=123, Fcm Token=${messaging.getToken().result}, Instance id=${FirebaseInstallations.getInstance(host).getId().result}",
            module.awaitLog("log_fcm", "Fcm details").substringAfter(": "))
        val other = start(*ownCredentials)
        // A provider whose app call throws is skipped in favour of own credentials.
        other.customProvider = provider({ throw IllegalStateException("no app") }, null)
        assertTrue(other.fetchedToken().startsWith("123:"))
    }

    /**
     * A lambda lets the app call throw; installations are always null.
     */
    private fun provider(app: () -> FirebaseApp, messaging: FirebaseMessaging?) = object : CustomFirebaseProvider {
        override fun provideFirebaseApp() = app()
        override fun provideMessaging() = messaging
        override fun provideInstallations(): FirebaseInstallations? = null
    }
}
