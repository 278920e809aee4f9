/*
 * Reports whether the OS controls animation removal, and reads that OS state.
 */
package com.dalronor.core.animation

interface RemoveAnimationsSystemSettingsDataSource {
    val systemSettingsSupportRemoveAnimations: Boolean

    fun removeAnimations(): Boolean
}
