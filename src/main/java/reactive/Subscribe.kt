package reactive

import io.reactivex.rxjava3.core.Single
import logging.logger

/** Subscribes; without onError an error is logged. */
fun <T : Any> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = { logger.warnWithError("Rx", "Unhandled error", it) },
    onSuccess: (T) -> Unit
) {
    subscribe(onSuccess, onError)
}
