package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.GraphQl
import g4.l_2
import g4.m_2
import g4.o_2
import od.a_2

internal class GraphQlDecorator(first: GraphQl) :
        AbstractDecorator<GraphQl>(first), GraphQl {
    override suspend fun <D : m_2.b_2, T, V : m_2.c_2> mutate(mutation: l_2<D, T, V>) =
            instance().mutate(mutation)

    /**
     * The returned result comes straight from the instance held at call time and is not wrapped.
     * It keeps following that instance after a swap.
     */
    override fun <D : m_2.b_2, T, V : m_2.c_2> query(query: o_2<D, T, V>, updateIntervalMillis: Long) =
            instance().query(query, updateIntervalMillis)

    override fun swap(koin: a_2) {
        swap(koin.d().k().h<GraphQl>(GraphQl::class, null, null))
    }

    override suspend fun <D : m_2.b_2, T, V : m_2.c_2> query(query: o_2<D, T, V>) =
            instance().query(query)
}
