/*
 * Turns an observable response stream into a suspending call that resumes once with a Result:
 * Success for non-null data, and Error for null data or a failure. Cancelling the coroutine
 * triggers the passed Cancellation.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.response.observabledata.observeResult

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

/**
 * When the coroutine is cancelled by the caller, the cancellation signal to our [ObservableData] stream is sent.
 */
suspend fun <T, P> ObservableData<Response<T, P>?>.asResult(cancellation: Cancellation): Result<T & Any> =
    suspendCancellableCoroutine { continuation ->
        observeResult(cancellation)
            .onSuccess {
                if (it != null) {
                    Timber.d("success: $it")
                    // The isActive check stops a later emission, or one that arrives after
                    // cancellation, from resuming a continuation that is no longer active.
                    if (continuation.isActive) continuation.resume(Result.Success(it))
                } else {
                    Timber.d("success, but data was null")
                    if (continuation.isActive) continuation.resume(Result.Error("data was null"))
                }
            }
            .onFail {
                Timber.d("fail: $it")
                if (continuation.isActive) continuation.resume(Result.Error(Exception(it)))
            }
        // This is registered after observation starts, so coroutine cancellation reaches the
        // stream through the same Cancellation object the observer was given.
        continuation.invokeOnCancellation {
            Timber.d("receive cancellation signal")
            cancellation.cancel()
        }
    }
