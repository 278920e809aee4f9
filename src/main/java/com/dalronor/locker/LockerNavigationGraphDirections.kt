/*
 * Wraps the locker error action so that callers pass only the error arguments.
 */
package com.dalronor.locker

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.dalronor.locker.error.LockerErrorFragment

/** The locker screens' global actions. */
class LockerNavigationGraphDirections {

    private data class ToLockerError(private val errorArguments: LockerErrorFragment.Arguments) : NavDirections {
        override val actionId: Int get() = R.id.toLockerError
        /**
         * The arguments go under LockerErrorFragment's own ARGUMENTS key, so the writer and the
         * reader share one constant.
         */
        override val arguments get() = bundleOf(LockerErrorFragment.ARGUMENTS to errorArguments)
    }

    companion object {
        fun toLockerError(arguments: LockerErrorFragment.Arguments): NavDirections = ToLockerError(arguments)
    }
}
