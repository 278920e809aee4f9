/*
 * Exposes the access points from GetAllAccessPointsUseCase as a StateFlow shared on a main-thread
 * scope. Single lookups read that flow's current value, and open requests go straight to
 * OpenAccessPointUseCase.
 */
package com.dalronor.smartspaces.sdk.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCase
import com.dalronor.smartspaces.sdk.AccessPointController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

internal class AccessPointControllerImpl(
    getAllAccessPointsUseCase: GetAllAccessPointsUseCase,
    private val openAccessPointUseCase: OpenAccessPointUseCase,
) : AccessPointController {

    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Starts as an empty list and collects the use-case flow only while at least one subscriber is
     * active; with no arguments, WhileSubscribed stops the upstream as soon as the last subscriber
     * leaves.
     */
    override val accessPoints: StateFlow<List<AccessPoint>> =
        getAllAccessPointsUseCase.execute()
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = emptyList(),
            )

    override suspend fun getAccessPoint(id: String): Result<AccessPoint> {
        // Reads only the cached value, so before any subscriber has collected data every id yields
        // Result.Error.
        val accessPoint = accessPoints.value.firstOrNull { it.id == id }
        return accessPoint?.let { Result.Success(it) } ?: Result.Error("could not get AccessPoint for id: $id")
    }

    override suspend fun open(accessPoint: AccessPoint): Result<Unit> = openAccessPointUseCase.execute(accessPoint)
}
