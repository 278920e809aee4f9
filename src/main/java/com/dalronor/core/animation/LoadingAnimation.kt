/*
 * Pulses the alpha of a group of views between 1 and 0.2 using a ValueAnimator that may be shared.
 * The animator built by createValueAnimator counts its update listeners: it starts when the first
 * listener is added and ends when the last is removed. Several LoadingAnimation instances can
 * therefore share one animator, which runs only while at least one of them is active. start(true)
 * attaches this instance's listener, and start(false) detaches it and puts alpha back to 1.
 */
package com.dalronor.core.animation

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import kotlin.math.pow

class LoadingAnimation(
        views: List<View>,
        private val animator: ValueAnimator
) {

    companion object {
        // Cubic Bezier curve over the input with the control values 0, 0.42, 0.58 and 1.
        val interpolator: Interpolator = BezierInterpolator(0.0f, 0.42f, 0.58f, 1.0f)

        fun createValueAnimator() = object : ValueAnimator() {
            // Because this is a set, start and end fire only as the count moves between zero and
            // one.
            private val listenerCounter = mutableSetOf<AnimatorUpdateListener>()

            init {
                setFloatValues(1f, 0.2f)
                // Infinite repeats in reverse mode make each 600 ms leg fade the views down and
                // then back up.
                repeatCount = INFINITE
                repeatMode = REVERSE
                duration = 600
                interpolator = LoadingAnimation.interpolator
            }

            override fun addUpdateListener(listener: AnimatorUpdateListener) {
                super.addUpdateListener(listener)
                listenerCounter.add(listener)
                if (listenerCounter.size == 1) {
                    start()
                }
            }

            override fun removeUpdateListener(listener: AnimatorUpdateListener) {
                super.removeUpdateListener(listener)
                listenerCounter.remove(listener)
                if (listenerCounter.size == 0) {
                    end()
                }
            }
        }
    }

    private val views = views

    private var isRunning = false

    private val animatorListener = ValueAnimator.AnimatorUpdateListener {
        val alpha = it.animatedValue as Float
        views.forEach { view ->
            view.alpha = alpha
        }
    }

    fun start(isRunning: Boolean) {
        // Repeated calls with the same state are ignored, so the listener is never added or
        // removed twice.
        if (isRunning == this.isRunning) return

        this.isRunning = isRunning
        if (isRunning) {
            animator.addUpdateListener(animatorListener)
        } else {
            animator.removeUpdateListener(animatorListener)
            views.forEach { view -> view.alpha = 1f }
        }
    }
}

private class BezierInterpolator(
        private val start: Float,
        private val control1: Float,
        private val control2: Float,
        private val end: Float
) : Interpolator {

    /**
     * Uses the Bernstein form of a one-dimensional cubic Bézier in t. For example, t=0.5 gives
     * 0.125·0 + 0.375·0.42 + 0.375·0.58 + 0.125·1 = 0.5.
     */
    override fun getInterpolation(time: Float): Float {
        val fT = time.toDouble()
        return ((1 - fT).pow(3) * start + (3 * fT * (1 - fT).pow(2) * control1) + (3 * fT.pow(2) * (1 - fT) * control2) + time * time * time * end).toFloat()
    }
}
