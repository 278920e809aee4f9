/*
 * Suspends until the observable emits a non-null value and returns that value. The observer
 * removes itself once it has the value or finds the cancellation flagged.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> ObservableData<T>.take(cancellation: Cancellation): T = suspendCancellableCoroutine { continuation ->
    val source = this
    // Anonymous object so the observer can remove itself
    val observer = object : (T?) -> Unit {
        override fun invoke(observed: T?) {
            if (cancellation.isCancelled) {
                source.removeObserver(this)
                continuation.cancel()
            }
            // Null emissions are skipped, so the wait goes on until a real value arrives.
            if (observed != null) {
                source.removeObserver(this)
                continuation.resume(observed)
            }
        }
    }
    source.observe(observer)
    // If the coroutine is cancelled from outside before a value arrives, the observer is removed.
    continuation.invokeOnCancellation { source.removeObserver(observer) }
}
