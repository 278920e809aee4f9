/*
 * Maps the failed step to a message and to the navigation that repeats it. The message follows the
 * unit controller's status, so it can switch between the Bluetooth text and the step's own text
 * while the screen shows. retryDirections is read only when the button is tapped.
 */
package com.dalronor.locker.error

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.UnitController

/** The error's text (Bluetooth being off comes first) and the step that a retry repeats. */
class LockerErrorViewModel(
    private val arguments: LockerErrorFragment.Arguments,
    unitController: UnitController
) : ViewModel() {

    /**
     * Recomputed on each status the controller emits, and only while something observes it.
     * Example: Open arguments show label_locker_error_open until a Disabled status with
     * isBluetoothOff arrives, and then the Bluetooth label.
     */
    val message: LiveData<Int> = unitController.statusLiveData.map { status ->
        if (status is UnitController.Status.Disabled && status.isBluetoothOff) {
            R.string.label_locker_error_bluetooth
        } else when (arguments) {
            LockerErrorFragment.Arguments.Load -> R.string.label_locker_error_load
            is LockerErrorFragment.Arguments.Create -> R.string.label_locker_error_create
            is LockerErrorFragment.Arguments.Open -> R.string.label_locker_error_open
            LockerErrorFragment.Arguments.Delete -> R.string.label_locker_error_delete
        }
    }

    /** Where a retry goes; null: the locker tab loads again. */
    fun retryDirections(): NavDirections? = when (arguments) {
        // Create uses the stored group if there is one, else the group of the stored unit; with
        // both null, the booking screen gets a null group. Open passes the same unit and endUsage
        // back, so a retry opens the box again and, if asked, ends the booking again.
        LockerErrorFragment.Arguments.Load -> null
        is LockerErrorFragment.Arguments.Create ->
            LockerErrorFragmentDirections.toLockerCreateBookingFragment(arguments.groupSelection ?: arguments.iotUnit?.let { LockerGroupSelection.from(it) }, arguments.iotUnit)
        is LockerErrorFragment.Arguments.Open -> LockerErrorFragmentDirections.toLockerOpeningFragment(arguments.iotUnit, arguments.endUsage)
        // Delete keeps no data, so the ending screen is shown again without arguments.
        LockerErrorFragment.Arguments.Delete -> LockerErrorFragmentDirections.toLockerEndingFragment()
    }
}
