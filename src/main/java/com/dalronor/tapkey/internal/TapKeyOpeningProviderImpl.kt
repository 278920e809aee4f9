/*
 * Lets the access-point layer open Tapkey locks and mark which of them a Bluetooth scan found. An
 * access point counts as Tapkey when getNearbyExplorationType yields a value, and opening goes to
 * OpenTapkeyUseCase. TapkeyFacade reads the lock id from a scan result so updateNearbyStatus can
 * match it to each point's physical lock id.
 */
package com.dalronor.tapkey.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.Hex
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.Nearby
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.open.OpenTapkeyUseCase

internal class TapKeyOpeningProviderImpl(
    private val openTapkeyUseCase: OpenTapkeyUseCase,
    private val tapkeyFacade: TapkeyFacade
) : TapKeyOpeningProvider() {

    override fun isResponsible(accessPoint: AccessPoint): Boolean {
        // The cast expects every access point passed in to be an InternalAccessPoint.
        return getNearbyExplorationType(accessPoint as InternalAccessPoint) != null
    }

    /**
     * Only a Tapkey exploration carries a lock id; any other type, or none, yields null.
     */
    private fun InternalAccessPoint.physicalLockId(): Hex? = when (val type = getNearbyExplorationType(this)) {
        is InternalAccessPoint.NearbyExploration.Tapkey -> type.physicalLockIdHex
        else -> null
    }

    override suspend fun open(accessPoint: AccessPoint): Result<Unit> {
        return openTapkeyUseCase.execute(accessPoint)
    }

    override fun updateNearbyStatus(bleScan: BleScan.Tapkey, accessPoints: List<InternalAccessPoint>): List<AccessPoint> {
        // If the scan result yields no lock id, the list is returned as it is, with no point
        // marked nearby.
        val lockIdOfResult = tapkeyFacade.getLockId(bleScan.currentScanResult) ?: return accessPoints
        return accessPoints.map {
            // Compares the Hex value with the scanned lock id; points without a physical lock id
            // never match.
            if (it.physicalLockId()?.let { physicalLockIdHex -> physicalLockIdHex.value == lockIdOfResult } == true) {
                // A matching point gets a copy carrying the scanned device and averaged distance;
                // other points keep their previous nearby state.
                it.copy(nearby = Nearby(bleScan.currentScanResult.device, bleScan.averageDistance))
            } else {
                it
            }
        }
    }
}
