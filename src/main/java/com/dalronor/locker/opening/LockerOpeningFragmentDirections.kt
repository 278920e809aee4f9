/*
 * Gives the argument-free navigation action from the locker opening screen to the ending screen.
 */
package com.dalronor.locker.opening

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalronor.locker.R

class LockerOpeningFragmentDirections {
    companion object {
        fun toLockerEndingFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_lockerEndingFragment)
    }
}
