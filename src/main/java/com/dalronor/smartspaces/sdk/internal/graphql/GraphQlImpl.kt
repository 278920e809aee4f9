/*
 * Gives the SDK's GraphQL entry point over one data source: queries and mutations go through thin
 * use cases, and a polling variant repeats a query on a timer.
 */
package com.dalronor.smartspaces.sdk.internal.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.sdk.GraphQl
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Runs a GraphQL query; the network answers, not the cache, when [useCache] is false. */
internal class QueryUseCase(private val graphQlDataSource: GraphQlDataSource) {
    suspend fun <D : Operation.Data, T, V : Operation.Variables> execute(query: Query<D, T, V>, useCache: Boolean = true): Result<T> =
        graphQlDataSource.query(query, useCache)
}

internal class MutateUseCase(private val graphQlDataSource: GraphQlDataSource) {
    suspend fun <D : Operation.Data, T, V : Operation.Variables> execute(mutation: Mutation<D, T, V>): Result<T> =
        graphQlDataSource.mutate(mutation)
}

internal class GraphQlImpl(
    private val queryUseCase: QueryUseCase,
    private val mutateUseCase: MutateUseCase,
) : GraphQl {

    /** The query again from the network every [updateIntervalMillis], as long as it is collected. */
    override fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>, updateIntervalMillis: Long): Flow<Result<T>> =
        flow {
            // Each round bypasses the cache and emits the Result whether it succeeded or failed,
            // so one failure does not end the flow; it stops only when collection is cancelled,
            // which delay honours. The interval starts after each answer: with 1000 ms and a 300
            // ms request, values come about every 1.3 s.
            while (true) {
                emit(queryUseCase.execute(query, useCache = false))
                delay(updateIntervalMillis)
            }
        }

    /**
     * The one-shot form keeps the default useCache, so it may be answered from the cache.
     */
    override suspend fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>): Result<T> =
        queryUseCase.execute(query)

    override suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(mutation: Mutation<D, T, V>): Result<T> =
        mutateUseCase.execute(mutation)
}
