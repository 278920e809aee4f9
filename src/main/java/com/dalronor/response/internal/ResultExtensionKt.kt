/*
 * Logs an Error's throwable through Timber and returns the Result unchanged for chaining.
 */
package com.dalronor.response.internal

import com.dalronor.response.Result
import timber.log.Timber

fun <T> Result<T>.reportException(): Result<T> {
    if (this is Result.Error) {
        Timber.e(throwable)
    }
    return this
}
