/*
 * Declares a single operation that returns a stream of IoT unit lists.
 */
package com.dalronor.locker.selection

import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow

interface GetLockersUseCase {
    fun execute(): Flow<List<IotUnit>>
}
