/*
 * Resolves a FirebaseApp for Pushe, along with the FirebaseMessaging and FirebaseInstallations
 * bound to it, and caches each in a field after first success. firebaseApp() wraps initFirebaseApp
 * in a retrying Single on the io scheduler. Every failed attempt goes through shouldRetry, which
 * downloads credentials into PusheConfig so the next attempt can read them. getMessaging and
 * getInstallations each check their cache, then a CustomFirebaseProvider, and only then chain onto
 * firebaseApp(). usesSecondaryApp, set during app init, decides how initMessaging obtains
 * messaging.
 */
package app.fcm

import android.content.Context
import android.util.Base64
import co.pushe.plus.fcm.FirebaseNotInitializedException
import co.pushe.plus.fcm.messages.http.FirebaseCredentials
import co.pushe.plus.internal.PusheException
import co.pushe.plus.utils.HttpUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import core.PusheConfig
import core.PusheMoshi
import core.cpuThread
import core.ioThread
import device.isPlayServicesAvailable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import logging.LogLevel
import logging.logger

internal class FirebaseManager(
    private val context: Context,
    private val fcmManifest: FcmManifest,
    private val pusheConfig: PusheConfig,
    private val httpUtils: HttpUtils,
    private val pusheMoshi: PusheMoshi
) {
    /**
     * Once set, initFirebaseApp emits this directly, so later subscriptions skip every resolution
     * step.
     */
    private var firebaseApp: FirebaseApp? = null
    val playServicesAvailable = isPlayServicesAvailable(context)
    var customProvider: CustomFirebaseProvider? = null

    /**
     * True only when Pushe registered its own app under a name beside an existing default app. In
     * that case the global FirebaseMessaging.getInstance() would belong to the other app.
     */
    private var usesSecondaryApp: Boolean = false

    private var firebaseMessagingInstance: FirebaseMessaging? = null

    private var firebaseInstallationsInstance: FirebaseInstallations? = null

    fun firebaseApp(): Single<FirebaseApp> {
        // One counter per call, shared by every resubscription that retry makes for that call. The
        // limit therefore caps attempts per call, not for the process.
        val retryNumber = AtomicInteger()
        return Single.create<FirebaseApp> { emitter ->
            initFirebaseApp(emitter)
        }.retry { e: Throwable ->
            shouldRetry(retryNumber, e)
        }.subscribeOn(ioThread())
    }


    /**
     * Synchronized so that concurrent subscribers on io threads do not initialize apps twice. The
     * cache check runs inside the lock. Resolution order is cached app, custom provider, the
     * default app (when flagged), then credentials from config or manifest.
     */
    @Synchronized
    private fun initFirebaseApp(emitter: SingleEmitter<FirebaseApp>) {
        firebaseApp?.let { emitter.onSuccess(it) ; return }

        try{
            val provider = customProvider?.provideFirebaseApp()

            provider?.let {
                logger.info("FCM", "It seems there's a FirebaseApp provided already. Using that for Pushe")
                firebaseApp = it
                emitter.onSuccess(it)
                return
            }
        } catch (e: Exception) {
            logger.warnWithError("FCM", "Well, your custom FirebaseApp didn't work. Trying other solutions", e )
        }

        if(fcmManifest.useDefaultFirebase) {
            try {
                logger.info("FCM", "Use default firebase flag activated. Using default instance")
                val defaultInstance = FirebaseApp.getInstance()
                val defaultSenderId = defaultInstance.options.gcmSenderId
                // The default app is accepted only when its sender id equals the manifest's.
                // Otherwise resolution falls through to Pushe credentials.
                if(defaultSenderId != null && defaultSenderId == fcmManifest.senderId) {
                    emitter.onSuccess(defaultInstance)
                    firebaseApp = defaultInstance
                    usesSecondaryApp = false
                    return
                } else {
                    logger.warn("FCM", "Default senderId uses different credentials. Can not use that!")
                }
            } catch (e: Exception) {
                logger.warnWithError("FCM", "Could not use default firebase - Falling back to using Pushe credentials", e )
            }
        }

        // Sender id precedence: a non-blank config value, else the manifest value. For example,
        // config "" with manifest "123" yields "123". If both are missing, the error leads to
        // shouldRetry.
        var senderId: String? = pusheConfig.getString("fcm_sender_id", "")
        if (senderId.isNullOrBlank()) {
            senderId = null
        }
        if (senderId == null) {
            senderId = fcmManifest.senderId
        }
        if (senderId.isNullOrEmpty()) {
            senderId = null
        }
        if (senderId == null) {
            emitter.tryOnError(FirebaseNotInitializedException("SenderId must be present", null))
            return
        }
        var apiKey = pusheConfig.getString("fcm_api_key", "")
        var projectId = pusheConfig.getString("fcm_project_id", "")
        var appId = pusheConfig.getString("fcm_app_id", "")

        // With HTTP credentials preferred, any empty stored value fails this attempt. The retry
        // that follows fetches and stores credentials before the next attempt.
        if(fcmManifest.preferHttpCredentials && (apiKey.isEmpty() || projectId.isEmpty() || appId.isEmpty())) {
            emitter.onError(PusheException("No previous credentials were saved and Http is top priority. Skipping next solutions"))
            return
        }

        // Stored config values win. Each empty one falls back to the manifest, then to a built-in
        // value.
        if (apiKey.isEmpty()) {
            apiKey = fcmManifest.apiKey ?: "QUs3BPC1OETMIHSPc1lzm1WvLrZSDEpGG5RbChIiF2RyFO0vXVUB"
        }
        if (projectId.isEmpty()) {
            projectId = fcmManifest.projectId ?: "YOUR_PROJECT_ID"
        }
        if (appId.isEmpty()) {
            appId = fcmManifest.appId ?: "YOUR_APP_ID"

        }
        // Reached only if a manifest value was an empty string, since the fallbacks themselves are
        // non-empty.
        if(apiKey.isNullOrEmpty() || projectId.isNullOrEmpty()|| appId.isNullOrEmpty()) {
            emitter.onError(PusheException("Still things are empty. Failing"))
            return
        }
        try {
            // The API key is kept Base64-encoded and is decoded to UTF-8 text only when the
            // options are built.
            val defaultBuilder = FirebaseOptions.Builder()
                .setApiKey(String(Base64.decode(apiKey, Base64.NO_WRAP), Charsets.UTF_8))
                .setGcmSenderId(senderId)
                .setProjectId(projectId)
                .setApplicationId(appId)

            // When no app exists yet, Pushe becomes the default app, which lets initMessaging use
            // the global instance. If that fails, or another app already exists, it is added under
            // the name "Pushe".
            if(FirebaseApp.getApps(context).isEmpty()) {
                try {
                    logger.info("FCM", "Trying to use Pushe as default app")
                    val defaultApp = FirebaseApp.initializeApp(context, defaultBuilder.build())
                    emitter.onSuccess(defaultApp)
                    firebaseApp = defaultApp
                    usesSecondaryApp = false
                    return
                } catch (e: Exception) {
                    logger.warnWithError("FCM", "Failed to use Pushe as default. Adding it as a second app", e )
                }
            }
            // Registering the name "Pushe" a second time throws, which lands in the catch below.
            // The cached field normally prevents reaching this again.
            val secondaryApp = FirebaseApp.initializeApp(context, defaultBuilder.build(), "Pushe")
            usesSecondaryApp = true
            firebaseApp = secondaryApp
            emitter.onSuccess(secondaryApp)
            return
        } catch (e: Exception) {
            logger.warnWithError("FCM", "Failed to initialize Pushe with a Firebase App", e)
            // This error, like the others, goes through the retry predicate in firebaseApp().
            emitter.onError(FirebaseNotInitializedException("No solutions worked for FirebaseApp init", null))
            return
        }
    }



    fun getMessaging(): Single<FirebaseMessaging>{
        // The custom provider is consulted only when nothing is cached, and its result is cached
        // as well.
        firebaseMessagingInstance?.let { return Single.just(it) }

        val customMessaging = customProvider?.provideMessaging()
        customMessaging?.let {
            firebaseMessagingInstance = it
            return Single.just(it)
        }

        return firebaseApp().flatMap<FirebaseMessaging>{instance ->
            Single.create<FirebaseMessaging>{
                emitter ->
                initMessaging(instance, emitter)
            }
        }.subscribeOn(ioThread())
    }

    private fun initMessaging(instance: FirebaseApp, emitter: SingleEmitter<FirebaseMessaging>) {
        // When Pushe's app is the default, the global instance is already bound to it.
        if (!usesSecondaryApp) {
            val messaging = FirebaseMessaging.getInstance()
            firebaseMessagingInstance = messaging
            emitter.onSuccess(messaging)
            return
        }

        try {
            // For a secondary app, messaging is requested from that app's own components.
            val messaging = instance.get(FirebaseMessaging::class.java)
            firebaseMessagingInstance = messaging
            emitter.onSuccess(messaging)
            return
        } catch (getFailed: Exception) {
            logger.warnBuilder()
                .withLevel(LogLevel.DEBUG)
                .withTag("FCM")
                .withMessage("Failed to get FirebaseMessaging instance using FirebaseApp.get(). Trying another solution")
                .log()

            // Falls back to the non-public getInstance(FirebaseApp) through reflection
            try {
                val privateGetMethod = FirebaseMessaging::class.java
                    .getDeclaredMethod("getInstance", FirebaseApp::class.java)
                // Needed because the method is not public. The null receiver works because
                // getInstance is static.
                privateGetMethod.isAccessible = true
                val messaging = privateGetMethod.invoke(null, instance) as FirebaseMessaging
                firebaseMessagingInstance = messaging
                emitter.onSuccess(messaging)
            } catch (privateFailed: Exception) {
                emitter.onError(FirebaseNotInitializedException("Can't reach custom FirebaseMessagingInstance because of existence of default " +
                        "FirebaseApp. Either FirebaseMessaging library is incompatible or instance is obfuscated",
                    privateFailed))
                return
            }
            return
        }
    }

    /**
     * Same pattern as getMessaging: cache, then custom provider, then the app resolved by
     * firebaseApp().
     */
    fun getInstallations(): Single<FirebaseInstallations> {
        firebaseInstallationsInstance?.let { return Single.just(it) }

        // Custom Installations?
        val customInstallations = customProvider?.provideInstallations()
        customInstallations?.let {
            firebaseInstallationsInstance = it
            return Single.just(it)
        }

        return firebaseApp().flatMap<FirebaseInstallations>{
            getInstallationsFromApp(it)
        }.subscribeOn(ioThread())
    }

    private fun getInstallationsFromApp(firebaseApp: FirebaseApp): Single<FirebaseInstallations> {
        return try {
            // Binds installations to the given app. A failure is wrapped as
            // FirebaseNotInitializedException instead of being thrown.
            val instance = FirebaseInstallations.getInstance(firebaseApp)
            Single.just(instance)
        } catch (e: Exception) {
            Single.error<FirebaseInstallations>(FirebaseNotInitializedException("Could not fetch iid with the produced FirebaseApp", e))
        }
    }

    /**
     * Stops when the manifest has no sender id or the counter reaches fcm_max_retry. With the
     * default of 10, the counter goes 0 to 10 over ten retries, and the eleventh failure returns
     * false, giving 11 attempts in all. Each retry blocks its thread for up to 2 seconds while
     * fetching credentials.
     */
    private fun shouldRetry(retryNumber: AtomicInteger, e: Throwable): Boolean {
        logger.errorBuilder().withTag("FCM").withError(e).withMessage("Failed to initialize FirebaseApp. Seeking retry (${retryNumber.get() + 1})").log()

        if (fcmManifest.senderId == null) {
            return false
        }

        if (retryNumber.get() >= pusheConfig.getInteger("fcm_max_retry", 10)) {
            return false
        }

        try {
            logger.info("FCM", "Requesting for dynamic credentials")
            // Incremented before the fetch, so a failed fetch still uses up one retry.
            retryNumber.incrementAndGet()
            fetchCredentials().timeout(2L, TimeUnit.SECONDS).subscribeOn(ioThread()).observeOn(cpuThread()).blockingAwait()
            logger.debug("FCM", "Credentials received")
            return true
        } catch (fetchFailed: Exception) {
            // A failed or timed-out fetch still retries, and the next attempt reads whatever
            // config is already stored.
            return true
        }
    }

    private fun fetchCredentials(): Completable{
        // Any exception while reading the app id becomes an empty string, which fails with a
        // PusheException just below.
        val appId = try {
            fcmManifest.appManifest.appId
        } catch (e: Exception) {
            ""
        }

        if (appId.isEmpty()) {
            return Completable.error(PusheException("Failed to extract pushe_token correctly. AppId is not present."))
        }

        // The URL comes from config, so a server-sent fcm_cred_sync_url replaces the default. The
        // "{app_id}" placeholder is substituted before the request. ignoreElement drops the parsed
        // credentials, since their effect is the config writes.
        return httpUtils.performRequest(pusheConfig.getString(
            "fcm_cred_sync_url",
            "https://api.credentials.example/v2/internal/get-credential/{app_id}/"
        ).replace("{app_id}", appId))
            .flatMap { saveCredentials(it) }
            .subscribeOn(ioThread())
            .ignoreElement()
    }

    private fun saveCredentials(rawCredentials: String): Single<FirebaseCredentials> {
        // A null parse result becomes an error, so the fetch fails without writing anything.
        val appCredentials = pusheMoshi.adapter(FirebaseCredentials::class.java).fromJson(rawCredentials)
            ?: return Single.error(PusheException("Could not fetch credentials"))

        logger.info("FCM", "Dynamic credentials received")

        // These three keys are overwritten on every successful fetch and are read by the next
        // initFirebaseApp attempt.
        pusheConfig.putString("fcm_api_key", appCredentials.apiKey)
        pusheConfig.putString("fcm_project_id", appCredentials.projectId)
        pusheConfig.putString("fcm_app_id", appCredentials.appId)

        // Sender id and sync URL are written only when non-blank, so a blank server value keeps
        // the previously stored one.
        if (appCredentials.senderId != null && !appCredentials.senderId.isBlank()) {
            pusheConfig.putString("fcm_sender_id", appCredentials.senderId)
        }

        if (appCredentials.credSyncUrl != null && !appCredentials.credSyncUrl.isBlank()) {
            pusheConfig.putString("fcm_cred_sync_url", appCredentials.credSyncUrl)
        }
        return Single.just(appCredentials)
    }
}
