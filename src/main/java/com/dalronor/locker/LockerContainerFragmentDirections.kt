/*
 * Builds the two actions of the locker container's graph. Each is a private NavDirections whose
 * bundle is made from its fields whenever arguments are read.
 */
package com.dalronor.locker

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.dalronor.smartspaces.sdk.model.IotUnit

class LockerContainerFragmentDirections {

    private data class ToLockerCreateBookingFragment(
        private val groupSelection: LockerGroupSelection,
        private val iotUnit: IotUnit?
    ) : NavDirections {
        override val actionId: Int get() = R.id.toLockerCreateBookingFragment
        /**
         * These keys must match the ones LockerCreateBookingFragment reads. A null iotUnit is
         * stored as null and means any box of the group.
         */
        override val arguments get() = bundleOf("groupSelection" to groupSelection, "iotUnit" to iotUnit)
    }

    private data class ToLockerOpeningFragment(
        private val iotUnit: IotUnit,
        private val endUsage: Boolean
    ) : NavDirections {
        override val actionId: Int get() = R.id.toLockerOpeningFragment
        override val arguments get() = bundleOf("iotUnit" to iotUnit, "endUsage" to endUsage)
    }

    companion object {
        fun toLockerCreateBookingFragment(groupSelection: LockerGroupSelection, iotUnit: IotUnit?): NavDirections =
            ToLockerCreateBookingFragment(groupSelection, iotUnit)

        fun toLockerOpeningFragment(iotUnit: IotUnit, endUsage: Boolean): NavDirections =
            ToLockerOpeningFragment(iotUnit, endUsage)
    }
}
