/*
 * Bundles the chosen elapsed time with the selected locker group.
 */
package com.dalronor.locker.selection

import com.dalronor.libs.time.ElapsedTime
import com.dalronor.locker.LockerGroupSelection

data class LockerSelectionResult(
    val selectedTime: ElapsedTime,
    val group: LockerGroupSelection
)
