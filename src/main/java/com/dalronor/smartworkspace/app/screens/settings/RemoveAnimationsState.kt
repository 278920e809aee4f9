/*
 * Pairs whether the animations switch is shown with whether it is checked.
 */
package com.dalronor.smartworkspace.app.screens.settings

data class RemoveAnimationsState(
    val showSwitch: Boolean,
    val checked: Boolean
)
