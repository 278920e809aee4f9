/*
 * Joins the booking, user, unit, BlueID and gateway repositories into one backend contract, adding
 * status, statistics, refresh and teardown calls.
 */
package com.dalronor.smartspaces.backend

import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.user.BackendUserRepository

interface BackendInterface : BackendBookingRepository, BackendUserRepository, BackendUnitRepository, BackendBlueIdRepository, BackendDalronorGatewayRepository {

    /**
     * Status comes as ObservableData, so callers observe its changes.
     */
    fun getStatus(): ObservableData<BackendStatus>

    fun postStatistics(statistics: Statistics, currentTimeMillis: String)

    fun refresh(refresh: BackendRefresh)

    fun preDestroy()

    fun destroy()
}
