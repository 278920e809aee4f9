/*
 * Computes how many fixed-width columns fit across a share of the screen width.
 */
package com.dalronor.core.view

import android.content.res.Resources

object SpanCountHelper {

    /**
     * With a 1080-pixel screen, a factor of 0.5 and 200-pixel items, 540 / 200 truncates to 2. The
     * result is never below minSpanCount.
     */
    fun getSpanCount(resources: Resources, itemWidthRes: Int, factor: Float = 1f, minSpanCount: Int = 1): Int {
        val width = resources.getDimensionPixelSize(itemWidthRes)

        val displayMetrics = resources.displayMetrics
        val screenWidth = (factor * displayMetrics.widthPixels).toInt()
        return maxOf(minSpanCount, screenWidth / width)
    }
}
