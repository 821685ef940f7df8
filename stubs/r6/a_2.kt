// Stand-in for a shrunk completion-only async result; each member hands on to RxJava 3's Completable.
package r6

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.TimeUnit

class a_2(private val completable: Completable) {
    fun w(seconds: Long) = a_2(completable.timeout(seconds, TimeUnit.SECONDS))
    fun B(scheduler: Scheduler) = a_2(completable.subscribeOn(scheduler))
    fun t(scheduler: Scheduler) = a_2(completable.observeOn(scheduler))
    fun e() = completable.blockingAwait()

    companion object {
        fun o(error: Throwable) = a_2(Completable.error(error))
    }
}
