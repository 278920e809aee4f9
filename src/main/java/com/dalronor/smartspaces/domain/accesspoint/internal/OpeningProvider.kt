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
      // Each matching scan updates the same list and the results are concatenated. Two matching
      // scans can therefore yield an access point twice.
      bleScans.filter {
        bleScanClass.isInstance(it)
      }.takeIf {
        it.isNotEmpty()
      }?.map {
        // Guarded by the isInstance filter above.
        @Suppress("UNCHECKED_CAST")
        updateNearbyStatus(it as B, result)
      }?.flatten() ?: result
    }
  }

  fun getNearbyExplorationType(internalAccessPoint: InternalAccessPoint) =
    internalAccessPoint.nearbyExplorationMap[nearbyExplorationClass]
}
