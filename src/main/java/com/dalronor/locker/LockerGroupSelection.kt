package com.dalronor.locker

import com.dalronor.smartspaces.sdk.model.IotUnit
import java.io.Serializable

/**
 * A group of locker boxes (a locker unit with its boxes, or a cluster), booked as a whole: the
 * backend picks a free box in it. The boxes of one unit map to equal selections.
 */
data class LockerGroupSelection(
    val id: String,
    val displayName: String
) : Serializable {

    companion object {
        fun from(unit: IotUnit) = LockerGroupSelection(unit.unitId, unit.displayName)
    }
}
