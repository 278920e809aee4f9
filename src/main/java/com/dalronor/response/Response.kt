/*
 * Immutable snapshot of an operation: a Status plus optional data, progress and error, set by the
 * companion factories to suit each status.
 */
package com.dalronor.response

data class Response<out TYPE, out PROGRESS> constructor(
    val status: Status,
    val data: TYPE?,
    val progress: PROGRESS?,
    val exception: Throwable?) {

    enum class Status {
        EXECUTING,
        SUCCESS,
        FAIL,
    }

    companion object {
        /**
         * Unlike success, an executing response may carry data alongside progress, and both
         * default to null.
         */
        fun <T, P> executing(progress: P? = null, data: T? = null): Response<T, P> =
            Response(Status.EXECUTING, data, progress, null)

        fun <T, P> fail(throwable: Throwable): Response<T, P> =
            Response(Status.FAIL, null, null, throwable)

        fun <T, P> success(data: T): Response<T, P> =
            Response(Status.SUCCESS, data, null, null)
    }
}
