// Stand-in for Firebase installations (no registry here serves Firebase): an id made once per app.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import java.util.UUID
import s4.c_2

class FirebaseInstallations internal constructor() {
    private val installationId = UUID.randomUUID().toString()

    fun getId() = Task(installationId)

    companion object {
        fun getInstance(app: c_2): FirebaseInstallations = app.g(FirebaseInstallations::class.java)
    }
}
