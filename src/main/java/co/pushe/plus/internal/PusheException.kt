/*
 * Open base exception; cause is optional and defaults to null.
 */
package co.pushe.plus.internal

open class PusheException(message: String?, cause: Throwable? = null) : Exception(message, cause)
