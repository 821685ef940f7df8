// Stand-in for a finished Firebase task: h hands it to the completion callback at once.
package com.google.android.gms.tasks

class Task<T>(val result: T) {
    fun h(onComplete: (Task<T>) -> Unit): Task<T> = apply { onComplete(this) }
}
