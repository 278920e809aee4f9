package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan

import kotlin.reflect.KClass

abstract class OpeningProvider<B : BleScan, N : InternalAccessPoint.NearbyExploration> {

  abstract val bleScanClass: Class<B>

  abstract val nearbyExplorationClass: KClass<N>
  abstract fun isResponsible(accessPoint: AccessPoint): Boolean
  abstract suspend fun open(accessPoint: AccessPoint): Result<Unit>
  abstract fun updateNearbyStatus(bleScan: B, accessPoints: List<InternalAccessPoint>): List<AccessPoint>

  fun getAndUpdateNearbyAccessPoints(
    accessPointNearbyTypeMap: Map<KClass<out InternalAccessPoint.NearbyExploration>, List<InternalAccessPoint>>,
    bleScans: List<BleScan>
  ): List<AccessPoint> {
    // Only access points with an exploration entry for this provider's class are kept. If none are
    // kept, scans are never inspected.
    val result =
      (accessPointNearbyTypeMap[nearbyExplorationClass] ?: emptyList())
        .filter { getNearbyExplorationType(it) != null }
        .takeIf { it.isNotEmpty() }
        ?: return emptyList()

    return if (bleScans.isEmpty()) {
      result
    } else {
      // Each matching scan updates the list the previous scan left, so an access point stays
      // once and keeps the nearby state that an earlier scan gave it.
      bleScans.filter {
        bleScanClass.isInstance(it)
      }.fold(result as List<AccessPoint>) { accessPoints, bleScan ->
        // Guarded by the isInstance filter above; the providers return the InternalAccessPoints
        // they are given.
        @Suppress("UNCHECKED_CAST")
        updateNearbyStatus(bleScan as B, accessPoints.map { it as InternalAccessPoint })
      }
    }
  }

  fun getNearbyExplorationType(internalAccessPoint: InternalAccessPoint) =
    internalAccessPoint.nearbyExplorationMap[nearbyExplorationClass]
}
