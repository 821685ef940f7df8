package reactive

import logging.logger
import r6.t_2

/** Subscribes; without onError an error is logged. */
fun <T : Any> t_2<T>.subscribeBy(
    onError: (Throwable) -> Unit = { logger.warnWithError("Rx", "Unhandled error", it) },
    onSuccess: (T) -> Unit
) {
    single.subscribe(onSuccess, onError)
}
