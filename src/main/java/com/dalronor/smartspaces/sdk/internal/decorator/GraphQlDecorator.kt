/*
 * Forwards GraphQL mutations and queries to the currently held GraphQl instance. swap(koin)
 * replaces that instance with the one Koin now resolves, and later calls go to it.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.GraphQl
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import org.koin.core.Koin

internal class GraphQlDecorator(first: GraphQl) :
        AbstractDecorator<GraphQl>(first), GraphQl {
    override suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(mutation: Mutation<D, T, V>) =
            instance().mutate(mutation)

    /**
     * The result is taken from the instance held at call time and is not rebound or nulled after a
     * later swap.
     */
    override fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>, updateIntervalMillis: Long) =
            instance().query(query, updateIntervalMillis)

    override fun swap(koin: Koin) {
        swap(koin.get<GraphQl>())
    }

    /**
     * The suspending query overload looks up the held instance only when it is invoked.
     */
    override suspend fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>) =
            instance().query(query)
}
