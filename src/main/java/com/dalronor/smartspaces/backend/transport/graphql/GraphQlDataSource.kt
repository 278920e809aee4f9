/*
 * Wraps Apollo's callback-based calls as suspending functions that return a Result. query and
 * mutate build the call, and await enqueues it and resumes the coroutine once, with either Success
 * holding the data or Error. Cancelling the coroutine cancels the Apollo call.
 */
package com.dalronor.smartspaces.backend.transport.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.dalronor.response.Result
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs the SDK's GraphQL operations on the backend's ApolloClient. A reply with GraphQL errors, or
 * without data, is an Error.
 */
class GraphQlDataSource(private val apolloClient: ApolloClient) {

    /**
     * With useCache true, the cache is read first and the network is used only on a miss; with
     * false, the request always goes to the network. Both repositories in this code pass false.
     */
    suspend fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>, useCache: Boolean = true): Result<T> =
        apolloClient.query(query)
            .responseFetcher(if (useCache) ApolloResponseFetchers.CACHE_FIRST else ApolloResponseFetchers.NETWORK_ONLY)
            .await()

    /**
     * Mutations take no response fetcher and go straight to the server.
     */
    suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(mutation: Mutation<D, T, V>): Result<T> =
        apolloClient.mutate(mutation).await()

    /**
     * The cancellation hook is registered before enqueue so that a cancel arriving at any point
     * also cancels the Apollo call.
     */
    private suspend fun <T> ApolloCall<T>.await(): Result<T> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancel() }
        enqueue(object : ApolloCall.Callback<T>() {
            override fun onResponse(response: com.apollographql.apollo.api.Response<T>) {
                val data = response.data
                val result = when {
                    // Errors take priority over data: a reply with partial data and GraphQL errors
                    // becomes an Error whose message joins every error message with commas.
                    response.hasErrors() -> Result.Error(response.errors.orEmpty().joinToString { it.message })
                    // The error message names the operation, which helps tell apart empty replies.
                    data == null -> Result.Error("no data in the reply of ${operation().name().name()}")
                    else -> Result.Success(data)
                }
                // Resumes only while the coroutine is still waiting, so a reply that arrives after
                // cancellation is dropped.
                if (continuation.isActive) continuation.resume(result)
            }

            override fun onFailure(e: ApolloException) {
                // Transport and parse failures keep the ApolloException itself as the error.
                if (continuation.isActive) continuation.resume(Result.Error(e))
            }
        })
    }
}
