/*
 * Gives callers one stable AccessPointController whose calls go to whichever controller is held at
 * call time. swap(koin) replaces that target with the controller Koin currently resolves.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.sdk.AccessPointController
import org.koin.core.Koin

internal class AccessPointControllerDecorator(first: AccessPointController) :
    AbstractDecorator<AccessPointController>(first), AccessPointController {

    override suspend fun getAccessPoint(id: String) = instance().getAccessPoint(id)
    /**
     * Read through instance() on every access, so a value fetched before a swap keeps coming from
     * the old controller.
     */
    override val accessPoints get() = instance().accessPoints
    override suspend fun open(accessPoint: AccessPoint) = instance().open(accessPoint)

    override fun swap(koin: Koin) {
        swap(koin.get<AccessPointController>())
    }
}
