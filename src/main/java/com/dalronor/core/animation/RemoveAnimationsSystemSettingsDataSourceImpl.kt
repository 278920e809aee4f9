/*
 * Reads three global animation-scale settings through a ContentResolver and reports animations as
 * removed when all of them are off. Support is decided once at construction from the SDK level,
 * and removeAnimations may be called only when that check passed.
 */
package com.dalronor.core.animation

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings

import com.dalronor.util.provider.BuildVersionProvider

import timber.log.Timber

class RemoveAnimationsSystemSettingsDataSourceImpl(
        private val contentResolver: ContentResolver,
        buildVersionProvider: BuildVersionProvider
) : RemoveAnimationsSystemSettingsDataSource {

    companion object {
        private const val SYSTEM_SETTINGS_REMOVE_ANIMATION_SDK_VERSION = Build.VERSION_CODES.P
        private const val ANIMATOR_DURATION_SCALE = "animator_duration_scale"
        private const val TRANSITION_ANIMATION_SCALE = "transition_animation_scale"
        private const val WINDOW_ANIMATION_SCALE = "window_animation_scale"
    }

    override val systemSettingsSupportRemoveAnimations =
            buildVersionProvider.supportsSdkVersion(SYSTEM_SETTINGS_REMOVE_ANIMATION_SDK_VERSION)

    private fun getAnimationSetting(name: String): Float {
        // A missing setting reads as 1.0, so an absent value never counts as removed.
        return Settings.Global.getFloat(contentResolver, name, 1.0f)
    }

    override fun removeAnimations(): Boolean {
        // Throws IllegalArgumentException when support is lacking; the repository calls this only
        // after support has been reported.
        require(systemSettingsSupportRemoveAnimations) {
            "The OS does not support accessing animation properties!"
        }

        // The scales are read fresh on every call, so a settings change shows up on the next call.
        val animatorDurationScale = getAnimationSetting(ANIMATOR_DURATION_SCALE)
        val transitionAnimationScale = getAnimationSetting(TRANSITION_ANIMATION_SCALE)
        val windowAnimationScale = getAnimationSetting(WINDOW_ANIMATION_SCALE)

        Timber.d("ANIMATOR_DURATION_SCALE: $animatorDurationScale")
        Timber.d("TRANSITION_ANIMATION_SCALE: $transitionAnimationScale")
        Timber.d("WINDOW_ANIMATION_SCALE: $windowAnimationScale")

        // Animations count as removed only when all three scales are zero.
        return animatorDurationScale == 0F && transitionAnimationScale == 0F && windowAnimationScale == 0F
    }
}
