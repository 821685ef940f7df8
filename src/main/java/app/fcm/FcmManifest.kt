package app.fcm

import android.content.Context
import android.content.pm.PackageManager

/** Values read from the host app's manifest meta-data. */
internal class FcmManifest(context: Context) {
    /**
     * metaData is null when the manifest declares none, so every value below falls back.
     */
    private val metaData = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    // A numeric value arrives as a number, so every value is read as text.
    private fun read(key: String): String? = metaData?.get(key)?.toString()

    val senderId = read("fcm_sender_id")
    /**
     * Bundle.getBoolean gives false for a missing key or a value that is not a Boolean.
     */
    val useDefaultFirebase = metaData?.getBoolean("fcm_use_default_firebase") ?: false
    val preferHttpCredentials = metaData?.getBoolean("fcm_prefer_http_credentials") ?: false
    val apiKey = read("fcm_api_key")
    val projectId = read("fcm_project_id")
    val appId = read("fcm_app_id")
    /**
     * A missing app_id becomes an empty string, not null.
     */
    val appManifest = AppManifest(read("app_id") ?: "")

    class AppManifest(val appId: String)
}
