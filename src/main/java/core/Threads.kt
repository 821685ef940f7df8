/*
 * RxJava schedulers: computation for CPU work, io for blocking calls.
 */
package core

import io.reactivex.rxjava3.schedulers.Schedulers

fun cpuThread() = Schedulers.computation()

fun ioThread() = Schedulers.io()
