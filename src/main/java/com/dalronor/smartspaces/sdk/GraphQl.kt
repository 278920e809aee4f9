/*
 * Declares the SDK's GraphQL entry point over Apollo operations. One-shot queries and mutations
 * suspend and return a Result, while the query overload that takes an update interval returns a
 * flow of Results.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.response.Result
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import kotlinx.coroutines.flow.Flow

public interface GraphQl {
    public fun <D : Operation.Data, T, V : Operation.Variables> query(
        query: Query<D, T, V>,
        updateIntervalMillis: Long
    ): Flow<Result<T>>

    public suspend fun <D : Operation.Data, T, V : Operation.Variables> query(
        query: Query<D, T, V>
    ): Result<T>

    public suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(
        mutation: Mutation<D, T, V>
    ): Result<T>
}
