/*
 * Models an outcome as either Success carrying data or Error carrying a Throwable. Because the
 * class is sealed, mapData, mapError and the callbacks can branch exhaustively. Each returns this
 * unchanged when its case does not apply, so calls chain fluently.
 */
package com.dalronor.response

import com.dalronor.util.printAllCauseMessages

sealed class Result<out T> {

    fun mapToUnit(): Result<Unit> {
        return mapData { Unit }
    }

    /**
     * Error is returned as-is, since its type Result<Nothing> already fits any Result<S>, so no
     * rewrapping is needed.
     */
    fun <S> mapData(dataMapper: (T) -> S): Result<S> = when (this) {
        is Success -> Success(dataMapper(data))
        is Error -> this
    }

    fun mapError(mapper: (Throwable) -> Exception): Result<T> = if (this is Error) {
        Error(mapper(throwable))
    } else {
        this
    }

    /**
     * This is null both for an Error and for a Success whose data is null, and the two cases
     * cannot be told apart here.
     */
    val dataOrNull: T?
        get() = (this as? Success)?.data

    fun onError(callback: (Throwable) -> Unit): Result<T> {
        if (this is Error) {
            callback(throwable)
        }
        return this
    }

    fun onSuccess(callback: (T) -> Unit): Result<T> {
        if (this is Success) {
            // A Success holding null data still reaches the callback, with null as its argument.
            callback(data)
        }
        return this
    }

    class Success<out T>(val data: T) : Result<T>() {
        override fun toString() = "Result.Success: $data"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success<*>) return false
            return data == other.data
        }

        /**
         * Null data hashes to 0, which stays consistent with equals comparing data with ==.
         */
        override fun hashCode(): Int = data?.hashCode() ?: 0
    }

    class Error(val throwable: Throwable) : Result<Nothing>() {
        constructor(message: String) : this(Exception(message))
        constructor(message: String, cause: Throwable) : this(Exception(message, cause))

        override fun toString() = "Result.Error: ${throwable.printAllCauseMessages()}"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Error) return false
            return throwable == other.throwable
        }

        override fun hashCode(): Int = throwable.hashCode()
    }
}
