/*
 * Forwards refresh requests to the currently held Refreshable. swap(koin) replaces it with Koin's
 * current binding.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.Refresh
import com.dalronor.smartspaces.sdk.internal.Refreshable
import org.koin.core.Koin

internal class RefreshHandlerDecorator(first: Refreshable) :
    AbstractDecorator<Refreshable>(first), Refreshable {

    /**
     * The list is passed through unchanged, and the held instance is resolved per call.
     */
    override fun refresh(refresh: List<Refresh>) {
        instance().refresh(refresh)
    }

    override fun swap(koin: Koin) {
        swap(koin.get<Refreshable>())
    }
}
