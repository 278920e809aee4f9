/*
 * Builds translucent versions of colour resources by putting a fixed alpha of 0.2 into the top
 * byte of the resolved colour.
 */
package com.dalronor.core

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object AlphaHelper {
    private const val alphaValue = 0.2f
    fun getAlphaColor(context: Context, @ColorRes colorRes: Int): Int =
        (0xFF * alphaValue).toInt().shl(24) + ContextCompat.getColor(context, colorRes)

    /**
     * 0.2 * 255 gives 51, the same alpha that getAlphaColor uses.
     */
    fun getAlphaValue(): Int = alphaValue.times(255).toInt()

    fun getAlphaDrawable(context: Context, @ColorRes colorRes: Int): Drawable =
        ColorDrawable(getAlphaColor(context, colorRes))
}
