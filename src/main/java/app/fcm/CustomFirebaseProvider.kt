package app.fcm

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import s4.c_2

/** What a host app may hand in instead of the module's own Firebase app; each may answer null. */
interface CustomFirebaseProvider {
    fun provideFirebaseApp(): c_2?
    fun provideMessaging(): FirebaseMessaging?
    fun provideInstallations(): FirebaseInstallations?
}
