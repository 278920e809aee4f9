/*
 * Serves the IoT device API over GraphQL: a polling flow waits for a Ready session, then
 * repeatedly fetches all devices of the user's accessible units from the network and narrows them
 * by the given filters, while state changes go out as single mutations. Session readiness is read
 * from the user status observable, and the controller's cancellation bounds that wait.
 */
package com.dalronor.smartspaces.sdk.internal.iot

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.GetIotDeviceDetailsQuery
import com.dalronor.smartspaces.apollo.SetIoTDeviceStateMutation
import com.dalronor.smartspaces.apollo.type.IotDeviceStateInput
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.PropertyFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.graphql.MutateUseCase
import com.dalronor.smartspaces.sdk.internal.graphql.QueryUseCase
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.Property
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/** Whether the session is Ready, so that device queries may run. */
internal class IotDeviceControllerStatus(private val userStatusObservable: ObservableData<UserManager.Status>) {
    suspend fun awaitReady(cancellation: Cancellation) {
        // Returns at the first Ready value, and first() then stops collecting; any other status is
        // passed over meanwhile.
        userStatusObservable.asFlow(cancellation).filter { it == UserManager.Status.Ready }.first()
    }
}

/** The devices of the user's accessible units (GraphQL GetIotDeviceDetails), fresh from the network. */
internal class GetIotDeviceDetailsUseCase(private val queryUseCase: QueryUseCase) {
    /**
     * Null entries at every level are dropped; a binary property with no state reads as false and
     * a numeric one with no value as 0.0, its bounds kept as given. Properties of neither kind are
     * left out by mapNotNull.
     */
    suspend fun execute(): Result<List<IotDevice>> =
        queryUseCase.execute(GetIotDeviceDetailsQuery(), useCache = false).mapData { data ->
            data.viewer?.accessibleUnits?.nodes.orEmpty().filterNotNull().flatMap { unit ->
                unit.iotDevices?.nodes.orEmpty().filterNotNull().map { device ->
                    IotDevice(
                        id = device.id,
                        name = device.name,
                        identifier = device.iotDeviceType?.identifier,
                        unitId = unit.id,
                        unitName = unit.name,
                        properties = device.properties.orEmpty().mapNotNull { property ->
                            property.asBinary?.let { Property.Binary(property.identifier, property.name, it.state == true) }
                                ?: property.asNumeric?.let {
                                    Property.Numeric(property.identifier, property.name, it.value ?: 0.0, it.minValue, it.maxValue)
                                }
                        }
                    )
                }
            }
        }
}

/** Sets a device's property (GraphQL SetIoTDeviceState). */
internal class SetIotDeviceStateUseCase(private val mutateUseCase: MutateUseCase) {
    /**
     * Each request becomes one state input; the mutation's data is discarded and only success or
     * failure is returned.
     */
    suspend fun execute(request: StateChangeRequest): Result<Unit> =
        mutateUseCase.execute(
            SetIoTDeviceStateMutation(request.iotDeviceId, listOf(IotDeviceStateInput(request.action, request.value)))
        ).mapToUnit()
}

internal class IotDeviceControllerImpl(
    private val cancellation: Cancellation,
    private val statusObservable: IotDeviceControllerStatus,
    private val getIotDeviceDetailsUseCase: GetIotDeviceDetailsUseCase,
    private val setIotDeviceStateUseCase: SetIotDeviceStateUseCase,
) : IotDeviceController {

    override suspend fun execute(stateChangeRequest: StateChangeRequest): Result<Unit> =
        setIotDeviceStateUseCase.execute(stateChangeRequest)

    /** Devices have no position, so Sorting.Distance keeps the backend's order like Sorting.None. */
    override fun getIotDevices(
        sorting: Sorting,
        iotDeviceFilter: IotDeviceFilter?,
        propertyFilter: PropertyFilter?,
        updateIntervalMillis: Long
    ): Flow<Result<List<IotDevice>>> = flow {
        // Waited for once, before the first query; later status changes do not pause the loop.
        statusObservable.awaitReady(cancellation)
        while (true) {
            // A null filter or a null id list lets every device through, since contains is then
            // null, not false. With iotDeviceIds [a] and unitIds null only device a stays; with
            // both lists set a device must be in both, and an empty list lets none through. The
            // property filter keeps devices but trims their properties to the listed identifiers.
            emit(getIotDeviceDetailsUseCase.execute().mapData { devices ->
                devices.filter { device ->
                    iotDeviceFilter?.iotDeviceIds?.contains(device.id) != false && iotDeviceFilter?.unitIds?.contains(device.unitId) != false
                }.map { device ->
                    propertyFilter?.let { filter -> device.copy(properties = device.properties.filter { it.identifier in filter.identifiers }) } ?: device
                }
            })
            // The wait starts after each emission, so the period is the query time plus
            // updateIntervalMillis; the loop ends only when the collector cancels.
            delay(updateIntervalMillis)
        }
    }
}
