/*
 * Builds the navigation actions that leave the locker error screen for the booking-creation,
 * locker-opening and locker-ending destinations. Callers use the companion factories, which return
 * NavDirections. The two private data classes hold their arguments and pack them into a new Bundle
 * each time arguments is read. For each argument, a runtime check of its declared class decides
 * whether it is stored as Parcelable or as Serializable under a fixed key.
 */
package com.dalronor.locker.error

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.model.IotUnit
import java.io.Serializable

class LockerErrorFragmentDirections {
    /**
     * As a data class, two instances are equal when both fields match, and both fields may be
     * null.
     */
    private data class ToLockerCreateBookingFragment(
            private val groupSelection: LockerGroupSelection?,
            private val iotUnit: IotUnit?
    ) : NavDirections {
        override val actionId: Int get() = R.id.to_lockerCreateBookingFragment

        @Suppress("UNCHECKED_CAST")
        override val arguments: Bundle get() {
            val result = Bundle()
            // Parcelable is tried before Serializable, so a class that implements both is stored
            // as Parcelable; the check looks at the declared class, so a null value takes the same
            // branch and is stored as null.
            if (Parcelable::class.java.isAssignableFrom(LockerGroupSelection::class.java)) {
                result.putParcelable("groupSelection", this.groupSelection as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(LockerGroupSelection::class.java)) {
                result.putSerializable("groupSelection", this.groupSelection as Serializable?)
            } else {
                // This is thrown when arguments is read, not when the action is created.
                throw UnsupportedOperationException(LockerGroupSelection::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(IotUnit::class.java)) {
                result.putParcelable("iotUnit", this.iotUnit as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(IotUnit::class.java)) {
                result.putSerializable("iotUnit", this.iotUnit as Serializable?)
            } else {
                throw UnsupportedOperationException(IotUnit::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    private data class ToLockerOpeningFragment(
            private val iotUnit: IotUnit,
            private val endUsage: Boolean
    ) : NavDirections {
        override val actionId: Int get() = R.id.to_lockerOpeningFragment

        @Suppress("UNCHECKED_CAST")
        override val arguments: Bundle get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(IotUnit::class.java)) {
                // The cast here is non-nullable because this action requires an IotUnit, unlike
                // the booking action.
                result.putParcelable("iotUnit", this.iotUnit as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(IotUnit::class.java)) {
                result.putSerializable("iotUnit", this.iotUnit as Serializable)
            } else {
                throw UnsupportedOperationException(IotUnit::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // The endUsage flag is stored as a plain boolean without any type check.
            result.putBoolean("endUsage", this.endUsage)
            return result
        }
    }

    companion object {
        fun toLockerCreateBookingFragment(groupSelection: LockerGroupSelection?, iotUnit: IotUnit?):
                NavDirections = ToLockerCreateBookingFragment(groupSelection, iotUnit)

        /**
         * This action carries no arguments, only its action id.
         */
        fun toLockerEndingFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.to_lockerEndingFragment)

        fun toLockerOpeningFragment(iotUnit: IotUnit, endUsage: Boolean): NavDirections =
                ToLockerOpeningFragment(iotUnit, endUsage)
    }
}
