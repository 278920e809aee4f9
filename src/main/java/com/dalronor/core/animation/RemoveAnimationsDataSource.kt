/*
 * Reads and writes the remove-animations flag that the app stores.
 */
package com.dalronor.core.animation

interface RemoveAnimationsDataSource {

    fun removeAnimations(): Boolean
    fun setRemoveAnimations(value: Boolean)
}
