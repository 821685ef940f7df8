package app.fcm

import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

/** What a host app may hand in instead of the module's own Firebase app; each may answer null. */
interface CustomFirebaseProvider {
    /**
     * In the tests, a provider whose provideInstallations gives null still gets installations from
     * its own app.
     */
    fun provideFirebaseApp(): FirebaseApp?
    fun provideMessaging(): FirebaseMessaging?
    fun provideInstallations(): FirebaseInstallations?
}
