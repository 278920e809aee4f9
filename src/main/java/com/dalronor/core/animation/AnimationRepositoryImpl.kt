/*
 * Chooses where the remove-animations flag lives, based on a support check taken once at
 * construction: when the system-settings source reports support, reads come from it and writes are
 * refused; otherwise reads and writes both use the app-held data source.
 */
package com.dalronor.core.animation

class AnimationRepositoryImpl(
        private val removeAnimationsDataSource: RemoveAnimationsDataSource,
        private val removeAnimationsSystemSettingsDataSource: RemoveAnimationsSystemSettingsDataSource
) : AnimationRepository {

    override val systemSettingsSupportRemoveAnimations = removeAnimationsSystemSettingsDataSource.systemSettingsSupportRemoveAnimations

    override fun removeAnimations() = if (systemSettingsSupportRemoveAnimations) {
        removeAnimationsSystemSettingsDataSource.removeAnimations()
    } else {
        removeAnimationsDataSource.removeAnimations()
    }

    override fun setRemoveAnimations(value: Boolean) {
        // Throws IllegalArgumentException while the OS setting is in charge, so a stored app flag
        // can never shadow it.
        require(systemSettingsSupportRemoveAnimations.not()) {
            "Disabling the animation is only allowed when OS does not support this!"
        }
        removeAnimationsDataSource.setRemoveAnimations(value)
    }
}
