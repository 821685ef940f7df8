// Stand-in for t_2's shrunk emitter; each member hands on to RxJava 3's SingleEmitter.
package r6

import io.reactivex.rxjava3.core.SingleEmitter

class u_2<T : Any>(private val emitter: SingleEmitter<T>) {
    fun c(value: T) = emitter.onSuccess(value)
    fun b(error: Throwable) = emitter.onError(error)
    fun d(error: Throwable) = emitter.tryOnError(error)
}
