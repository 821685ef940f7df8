package co.pushe.plus.fcm.messages.http

/** Credentials for a Firebase app, as the credentials server sends them. */
class FirebaseCredentials(
    val apiKey: String,
    val projectId: String,
    val appId: String,
    val senderId: String? = null,
    val credSyncUrl: String? = null
)
