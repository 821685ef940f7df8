package app.fcm

/** Handles FCM on behalf of the token provider. */
internal class FcmHandler
