// Stand-in for Firebase messaging (no registry here serves Firebase): one per app, whose token is
// made from the app's sender id when first asked and kept until deleteToken().
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID
import s4.c_2

class FirebaseMessaging internal constructor(private val app: c_2) {
    private var token: String? = null

    @Synchronized
    fun getToken() = Task(token ?: "${app.l().d()}:${UUID.randomUUID()}".also { token = it })

    @Synchronized
    fun deleteToken(): Task<Unit> {
        token = null
        return Task(Unit)
    }

    companion object {
        fun getInstance(): FirebaseMessaging = c_2.j().g(FirebaseMessaging::class.java)
    }
}
