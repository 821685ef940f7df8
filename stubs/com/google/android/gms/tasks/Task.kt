// Stand-in for a finished Firebase task: addOnCompleteListener hands it to the listener at once.
package com.google.android.gms.tasks

class Task<T>(val result: T) {
    /**
     * Calls the listener at once; the real Task calls it later.
     */
    fun addOnCompleteListener(onComplete: (Task<T>) -> Unit): Task<T> = apply { onComplete(this) }
}
