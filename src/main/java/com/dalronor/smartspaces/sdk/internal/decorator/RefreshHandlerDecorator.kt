package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.Refresh
import com.dalronor.smartspaces.sdk.internal.Refreshable
import od.a_2

/**
 * Forwards refresh to the Refreshable held at call time. Swap only affects later calls.
 */
internal class RefreshHandlerDecorator(first: Refreshable) :
    AbstractDecorator<Refreshable>(first), Refreshable {

    override fun refresh(refresh: List<Refresh>) {
        instance().refresh(refresh)
    }

    override fun swap(koin: a_2) {
        swap(koin.d().k().h<Refreshable>(Refreshable::class, null, null))
    }
}
