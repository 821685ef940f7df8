/*
 * Supplies the FCM token to TokenProvider callers by reading the value held in FcmTokenStore.
 */
package app.fcm

import core.TokenProvider

internal class FcmTokenProvider(
    private val fcmHandlerImpl: FcmHandler,
    private val fcmTokenStore: FcmTokenStore,
    private val fcmServiceManager: FirebaseManager
): TokenProvider {

    override fun getToken(): String {
        return fcmTokenStore.token
    }
}
