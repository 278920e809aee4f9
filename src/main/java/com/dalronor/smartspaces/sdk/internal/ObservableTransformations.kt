/*
 * Merges several observable responses into one observable response whose status sums up all of
 * them. mediateResponses hands multiMap the sources that are also triggers, or every source when
 * triggers is null; on each emission it reads the current value of every source, gets status and
 * error from computeStatus, and passes the emitted response's data through mapper.
 * Transformations.distinct wraps the result.
 */
package com.dalronor.smartspaces.sdk.internal

import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response

internal object ObservableTransformations {

    // A missing (null) or still executing response keeps the combined status at EXECUTING.
    internal fun computeStatus(responses: List<Response<*, Void>?>): Pair<Response.Status, Throwable?> = run {
        val isExecuting = responses.any { it == null || it.status == Response.Status.EXECUTING }
        // A FAIL with a null exception is skipped here, so [SUCCESS, FAIL with no exception]
        // yields SUCCESS.
        val firstError = responses.asSequence().find { it != null && it.status == Response.Status.FAIL && it.exception != null }?.exception

        // EXECUTING outranks FAIL: [FAIL(e), null] gives EXECUTING with no error.
        when {
            isExecuting -> Pair(Response.Status.EXECUTING, null)
            firstError != null -> Pair(Response.Status.FAIL, firstError)
            else -> Pair(Response.Status.SUCCESS, null)
        }
    }

    /**
     * Triggers that are not among sources are dropped by the intersection, so disjoint lists hand
     * multiMap an empty set.
     */
    internal fun <T> mediateResponses(
        triggers: List<ObservableData<*>>?,
        sources: List<ObservableData<Response<*, Void>>>,
        mapper: (T?) -> T?
    ): ObservableData<Response<T, Void>> =
        Transformations.distinct(
            Transformations
                .multiMap(triggers?.run { sources.intersect(this) } ?: sources, mapper = { data ->
                    val responses = sources.map { it.value }
                    val (status, exception) = computeStatus(responses)
                    @Suppress("UNCHECKED_CAST")
                    Response<T, Void>(status, mapper((data as Response<*, *>?)?.data as T?), null, exception)
                })
        )
}
