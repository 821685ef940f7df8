// Stand-in for Firebase messaging (no registry here serves Firebase): one per app, whose token is
// made from the app's sender id when first asked and kept until deleteToken().
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging internal constructor(private val app: FirebaseApp) {
    private var token: String? = null

    @Synchronized
    fun getToken() = Task(token ?: "${app.options.gcmSenderId}:${UUID.randomUUID()}".also { token = it })

    @Synchronized
    fun deleteToken(): Task<Unit> {
        token = null
        return Task(Unit)
    }

    companion object {
        fun getInstance(): FirebaseMessaging = FirebaseApp.getInstance().get(FirebaseMessaging::class.java)
    }
}
