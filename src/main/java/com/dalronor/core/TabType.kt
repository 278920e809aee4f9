/*
 * Describes a navigation tab with a display name, type key, destination id, icon and optional
 * start directions.
 */
package com.dalronor.core

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.navigation.NavDirections

interface TabType {

    fun getDisplayName(context: Context): String
    val type: String
    val destinationId: Int

    @get:DrawableRes
    val drawableResId: Int

    val startNavDirections: NavDirections?
}
