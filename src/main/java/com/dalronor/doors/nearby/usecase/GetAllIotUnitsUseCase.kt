/*
 * Declares a stream of every IoT unit of one requested type.
 */
package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow

interface GetAllIotUnitsUseCase {
    fun execute(iotType: IotUnit.Type): Flow<List<IotUnit>>
}
