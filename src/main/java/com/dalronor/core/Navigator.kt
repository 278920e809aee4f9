/*
 * Defines navigation to the locker and settings screens through a supplied NavController.
 */
package com.dalronor.core

import androidx.navigation.NavController

interface Navigator {

    fun toLockerFragment(navController: NavController)

    fun toSettingsFragment(navController: NavController)
}
