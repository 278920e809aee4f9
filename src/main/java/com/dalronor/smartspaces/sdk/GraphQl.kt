package com.dalronor.smartspaces.sdk

import com.dalronor.response.Result
import g4.l_2
import g4.m_2
import g4.o_2
import kotlinx.coroutines.flow.Flow

public interface GraphQl {
    /**
     * Flow variant driven by an update interval in milliseconds; the suspend overload returns one
     * Result.
     */
    public fun <D : m_2.b_2, T, V : m_2.c_2> query(
        query: o_2<D, T, V>,
        updateIntervalMillis: Long
    ): Flow<Result<T>>

    public suspend fun <D : m_2.b_2, T, V : m_2.c_2> query(
        query: o_2<D, T, V>
    ): Result<T>

    public suspend fun <D : m_2.b_2, T, V : m_2.c_2> mutate(
        mutation: l_2<D, T, V>
    ): Result<T>
}
