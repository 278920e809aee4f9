/*
 * Warps an ImageView with a spring-driven perspective transform that moves one vertical edge of
 * the image inward and stretches it. start waits for the first pre-draw, then startAnimation reads
 * the laid-out size. On each spring update it turns the spring value into a factor, builds the
 * destination corners for the configured direction, and maps the fixed source corners onto them
 * through one reused Matrix.
 */
package com.dalronor.locker.opening

import android.graphics.Matrix
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.dalronor.locker.R

internal object LockerOpeningAnimation {

    /**
     * Corners go in as x,y pairs in the order top-left, bottom-left, top-right, bottom-right;
     * source and destination share this order, so each corner maps to its match.
     */
    private fun createFloatArray(
        topLeft: FloatArray,
        bottomLeft: FloatArray,
        topRight: FloatArray,
        bottomRight: FloatArray
    ): FloatArray {
        return floatArrayOf(
            topLeft[0],
            topLeft[1],
            bottomLeft[0],
            bottomLeft[1],
            topRight[0],
            topRight[1],
            bottomRight[0],
            bottomRight[1]
        )
    }

    /**
     * The right edge stays fixed. The left edge moves right by 0.4*width*factor and stretches
     * 0.15*height*factor past the top and bottom; e.g. width 200, height 100 and factor 1 give
     * x=80 spanning y=-15..115.
     */
    private fun leftToRightFloatArray(
        height: Float,
        width: Float,
        factor: Float
    ): FloatArray {
        val smallShift = (0.15f * height) * factor
        return createFloatArray(
            topLeft = floatArrayOf(-(-0.4f * width) * factor, -smallShift),
            bottomLeft = floatArrayOf(-(-0.4f * width) * factor, height + smallShift),
            topRight = floatArrayOf(width, 0f),
            bottomRight = floatArrayOf(width, height)
        )
    }

    /**
     * The left edge stays fixed and the right edge moves to width-0.4*width*factor, so width 200
     * at factor 1 gives x=120.
     */
    private fun rightToLeftFloatArray(
        height: Float,
        width: Float,
        factor: Float
    ): FloatArray {
        val smallShift = (0.15f * height) * factor
        return createFloatArray(
            topLeft = floatArrayOf(0f, 0f),
            bottomLeft = floatArrayOf(0f, height),
            topRight = floatArrayOf(width + (-0.4f * width) * factor, -smallShift),
            bottomRight = floatArrayOf(width + (-0.4f * width) * factor, height + smallShift)
        )
    }

    /**
     * At factor 0 either destination equals these corners, so the image starts undistorted.
     */
    private fun srcFloatArray(
        height: Float,
        width: Float
    ) = createFloatArray(
        topLeft = floatArrayOf(0f, 0f),
        bottomLeft = floatArrayOf(0f, height),
        topRight = floatArrayOf(width, 0f),
        bottomRight = floatArrayOf(width, height)
    )

    @Suppress("MagicNumber")
    private fun startAnimation(view: ImageView) {
        // imageMatrix only takes effect with the MATRIX scale type.
        view.scaleType = ImageView.ScaleType.MATRIX
        SpringAnimation(FloatValueHolder(0f)).apply {
            // Spring runs from 0 toward 100; with damping below 1 it overshoots, so the factor
            // briefly exceeds 1.
            spring = SpringForce(100f).apply {
                stiffness = 500f
                dampingRatio = 0.4f
            }
            val width = view.width.toFloat()
            val height = view.height.toFloat()
            val src = srcFloatArray(height = height, width = width)
            val rightToLeft = view.resources.getBoolean(R.bool.locker_open_right_to_left)
            val matrix = Matrix()
            addUpdateListener { animation: DynamicAnimation<*>?, newValue: Float, velocity: Float ->
                // progress relative to the spring's final position
                val updatePercentage: Float = (newValue / 100f)
                val dst = if (rightToLeft) {
                    rightToLeftFloatArray(height = height, width = width, factor = updatePercentage)
                } else {
                    leftToRightFloatArray(height = height, width = width, factor = updatePercentage)
                }
                matrix.setPolyToPoly(
                    /* src = */ src,
                    /* srcIndex = */ 0,
                    /* dst = */ dst,
                    /* dstIndex = */ 0,
                    /* pointCount = */ 4
                )
                view.imageMatrix = matrix
            }
            start()
        }
    }

    fun start(imageView: ImageView) {
        imageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing the listener first makes the animation start only once; returning true
                // lets the frame draw.
                imageView.viewTreeObserver.removeOnPreDrawListener(this)
                startAnimation(imageView)
                return true
            }
        })
    }
}
