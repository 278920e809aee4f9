/*
 * Turns FirebaseMessaging's callback-based tasks into suspending calls that return Result values,
 * running on the injected dispatcher, which is a background dispatcher by default. Each method
 * switches to that dispatcher and suspends until the task's completion listener fires. It then
 * resumes once with either success or an error, and failures are logged with Timber. Exceptions
 * thrown while starting a task are caught and returned as errors instead of being propagated.
 */
package com.dalronor.core.firebase

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class FirebaseRepositoryImpl(
    private val firebaseMessaging: FirebaseMessaging,
    private val dispatcher: CoroutineDispatcher = with(BackgroundDispatcher) { Dispatchers.background }
) : FirebaseRepository {

    override suspend fun deleteToken() = withContext(dispatcher) {
        suspendCancellableCoroutine<Result<Unit>> { continuation ->
            try {
                firebaseMessaging.deleteToken().addOnCompleteListener { task ->
                    val result = when (task.isSuccessful) {
                        true -> Result.Success(Unit)
                        else -> Result.Error(task.exception ?: Exception("Unknown error"))
                    }
                    // Task failures are logged as warnings, while an exception thrown
                    // synchronously by deleteToken is logged at debug level in the catch block
                    // instead.
                    continuation.resume(result.onError { Timber.w(it) })
                }
            } catch (e: Exception) {
                Timber.d(e)
                continuation.resume(Result.Error(e))
            }
        }
    }

    override suspend fun getDeviceToken() = withContext(dispatcher) {
        suspendCoroutine<Result<String>> { continuation ->
            try {
                firebaseMessaging.token.addOnCompleteListener { task ->
                    continuation.resume(getResult(task).onError { Timber.w(it) })
                }
            } catch (e: Exception) {
                Timber.d(e)
                continuation.resume(Result.Error(e))
            }

        }
    }

    // Failure is checked first because reading result on a failed Task throws. A successful task
    // with a null token also becomes an error, so the non-null assertion in the last branch cannot
    // fire.
    fun getResult(task: Task<String?>): Result<String> = when {
        task.isSuccessful.not() -> Result.Error(task.exception ?: Exception("Could not get token from FirebaseMessaging"))
        task.result == null -> Result.Error("Firebase device token was null")
        else -> Result.Success(task.result!!)
    }
}
