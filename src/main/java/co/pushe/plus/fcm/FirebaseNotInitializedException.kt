/*
 * A PusheException with a required message and an optional cause.
 */
package co.pushe.plus.fcm

import co.pushe.plus.internal.PusheException

class FirebaseNotInitializedException(message: String, cause: Throwable?) : PusheException(message, cause)
