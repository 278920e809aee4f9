package com.dalronor.tapkey.internal.facade

import com.dalronor.response.Result
import com.zallevo.mobile.concurrent.AsyncException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import tasks.Task2

/**
 * Suspends until the lock SDK's task ends and gives its outcome as a Result; a failure carries the
 * root cause that the task's AsyncException wraps. The outcome arrives on the scheduler of the
 * thread that subscribes, so subscribe on a thread with a Looper (the main thread).
 */
internal suspend fun <T> Task2<T>.awaitResult(): Result<T> = suspendCancellableCoroutine { continuation ->
    subscribe { outcome ->
        val result: Result<T> = try {
            Result.Success(outcome.get())
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Result.Error((e as? AsyncException)?.rootCause ?: e)
        }
        continuation.resume(result)
    }
}
