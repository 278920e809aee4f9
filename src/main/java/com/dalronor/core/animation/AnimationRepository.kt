package com.dalronor.core.animation

/**
 * Repository interface for access animation properties.
 */
interface AnimationRepository {

    /**
     * The method will return if the OS would allow SmartSpaces the removal of the animations.
     */
    val systemSettingsSupportRemoveAnimations: Boolean

    /**
     * This method will determine if the animation should be removed or not.
     */
    fun removeAnimations(): Boolean

    /**
     * The method set if the animation should be removed or not.

     * @param value If the animation should be removed or not.
     */
    fun setRemoveAnimations(value: Boolean)
}
