/*
 * Declares a stream of the one door that is nearby, or null.
 */
package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow

interface GetNearbyDoorsUseCase {
    fun getNearbyDoor(): Flow<IotUnit?>
}
