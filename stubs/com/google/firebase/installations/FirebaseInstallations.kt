// Stand-in for Firebase installations (no registry here serves Firebase): an id made once per app.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstallations internal constructor() {
    private val installationId = UUID.randomUUID().toString()

    fun getId() = Task(installationId)

    companion object {
        fun getInstance(app: FirebaseApp): FirebaseInstallations = app.get(FirebaseInstallations::class.java)
    }
}
