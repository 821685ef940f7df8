// Stand-in for a shrunk single-value async result; each member hands on to RxJava 3's Single.
package r6

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single

class t_2<T : Any>(val single: Single<T>) {
    fun z(item: T) = t_2(single.onErrorReturnItem(item))
    fun D(scheduler: Scheduler) = t_2(single.subscribeOn(scheduler))
    fun w(scheduler: Scheduler) = t_2(single.observeOn(scheduler))
    fun A(predicate: (Throwable) -> Boolean) = t_2(single.retry(predicate))
    fun <R : Any> o(mapper: (T) -> t_2<R>): t_2<R> = t_2(single.flatMap { mapper(it).single })
    fun t() = a_2(single.ignoreElement())

    companion object {
        fun <T : Any> e(source: (u_2<T>) -> Unit): t_2<T> = t_2(Single.create { source(u_2(it)) })
        fun <T : Any> u(item: T): t_2<T> = t_2(Single.just(item))
        fun <T : Any> l(error: Throwable): t_2<T> = t_2(Single.error<T>(error))
        fun <R : Any> J(sources: Iterable<t_2<*>>, zipper: (Array<Any>) -> R): t_2<R> =
            t_2(Single.zip(sources.map { it.single }) { zipper(it) })
    }
}
