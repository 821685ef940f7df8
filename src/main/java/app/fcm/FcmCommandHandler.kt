/*
 * Routes debug command ids to FCM actions: logging the stored token, fetching a fresh token,
 * logging the sender id with the token and instance id, and deleting the token. handleCommand
 * returns true as soon as a known id's work is started. The Rx chains are subscribed
 * fire-and-forget, so their logging happens later on scheduler threads. Unknown ids return false.
 */
package app.fcm

import core.CommandHandler
import core.CommandInput
import core.cpuThread
import core.ioThread
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.subscribeBy
import logging.logger

internal class FcmCommandHandler(
    private val fcmManifest: FcmManifest,
    private val fcmServiceManager: FirebaseManager,
    private val fcmTokenStore: FcmTokenStore
): CommandHandler {
    override fun handleCommand(commandId: String, input: CommandInput): Boolean {
        return when (commandId) {
            "fcm_token_value" -> {
                logger.info("FCM", "FCM token", "Token" to fcmTokenStore.token)
                true
            }

            "fcm_token_fetch" -> {
                // Errors become an empty string, so this subscriber, which has no error callback,
                // never receives a failure. The log reads the token back from the store rather
                // than from the emitted item.
                fcmTokenStore.fetchToken()
                    .onErrorReturnItem("")
                    .subscribeOn(cpuThread())
                    .subscribeBy {
                        logger.info("FCM", "FCM token fetched", "Token" to fcmTokenStore.token)
                    }
                true
            }

            "log_fcm" -> {

                // Each fetch maps its failure to an empty string, so one failing fetch does not
                // fail the zip. The combiner gets results in list order: index 0 is the token and
                // index 1 is the instance id.
                Single.zip(
                     listOf(
                         fcmTokenStore.fetchToken().onErrorReturnItem(""),
                         fcmTokenStore.fetchInstanceId().onErrorReturnItem("")
                     )
                ) {
                    mapOf(
                        "token" to it[0],
                        "instance_id" to it[1]
                    )
                }.subscribeOn(ioThread())
                    .observeOn(cpuThread())
                    .subscribeBy {

                        val senderId = fcmManifest.senderId ?: ""

                        logger.info("Debug", "Fcm details",
                            "Sender Id" to senderId,
                            "Fcm Token" to it["token"],
                            "Instance id" to it["instance_id"])
                    }
                true
            }

            "revoke_fcm" -> {
                // Captured before deletion so that the completion log can still show the token
                // that was revoked.
                val oldToken = fcmTokenStore.token

                fcmServiceManager.getMessaging().subscribeBy(DeleteTokenErrorLogger.INSTANCE){ messaging ->
                    messaging.deleteToken()
                        .addOnCompleteListener {
                            val senderId = fcmManifest.senderId ?: ""
                            logger.info("Debug", "Fcm token revoked",
                                "Sender Id" to senderId,
                                "Previous Token" to oldToken)
                        }
                }
                true
            }

            else -> {
                false
            }
        }

    }

    /**
     * Error callback used when getMessaging fails in revoke_fcm. Once messaging is obtained, the
     * deleteToken completion listener logs whether the task succeeded or not.
     */
    private class DeleteTokenErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            logger.warnWithError("Debug", "Failed to retrieve FirebaseMessaging to deleteToken", error)
        }

        companion object {
            val INSTANCE = DeleteTokenErrorLogger()
        }
    }
}
