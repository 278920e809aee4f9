package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import androidx.lifecycle.switchMap
import org.koin.core.Koin

/**
 * The status follows the held controller across swaps; the LiveData of a call stays tied to the
 * controller that made it and turns null after a swap, flows follow the controller held at call time.
 */
internal class UnitControllerDecorator(first: UnitController) : AbstractDecorator<UnitController>(first), UnitController {

    override val statusLiveData = instanceLiveData().switchMap { it.statusLiveData }

    override fun getUnits(availability: Availability, sorting: Sorting, type: IotUnit.Type?, updateIntervalMillis: Long) =
        instance().getUnits(availability, sorting, type, updateIntervalMillis)

    override fun getUnitsLiveData(availability: Availability, sorting: Sorting, type: IotUnit.Type?, updateIntervalMillis: Long) =
        nullValueOnSwap { it.getUnitsLiveData(availability, sorting, type, updateIntervalMillis) }

    override fun openLiveData(openable: Openable, cancellationSignal: CancellationSignal) =
        nullValueOnSwap { it.openLiveData(openable, cancellationSignal) }

    override fun openAsLiveData(unitId: String, cancellationSignal: CancellationSignal) =
        nullValueOnSwap { it.openAsLiveData(unitId, cancellationSignal) }

    override fun swap(koin: Koin) {
        swap(koin.get<UnitController>())
    }
}
