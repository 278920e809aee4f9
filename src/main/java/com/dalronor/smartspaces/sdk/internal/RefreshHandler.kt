/*
 * Passes SDK refresh requests to the backend, mapping each Refresh value to the BackendRefresh
 * value of the same name.
 */
package com.dalronor.smartspaces.sdk.internal

import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.BackendRefresh
import com.dalronor.smartspaces.sdk.Refresh

class RefreshHandler(private val backend: BackendInterface) : Refreshable {

    private fun toBackend(refresh: Refresh): BackendRefresh = when (refresh) {
        Refresh.All -> BackendRefresh.All
        Refresh.User -> BackendRefresh.User
        Refresh.IotUnits -> BackendRefresh.IotUnits
        Refresh.MyBookings -> BackendRefresh.MyBookings
    }

    override fun refresh(refresh: List<Refresh>) {
        when {
            // All overrides the rest: [User, All] sends a single All refresh. Otherwise each entry
            // is sent in order, duplicates included, and an empty list sends nothing.
            refresh.contains(Refresh.All) -> backend.refresh(toBackend(Refresh.All))
            else -> refresh.forEach { backend.refresh(toBackend(it)) }
        }
    }
}
