/*
 * Plays a circular reveal that grows from the centre of a view, with an optional callback when it
 * finishes.
 */
package com.dalronor.core.animation

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot
import kotlin.time.Duration

/**
 * The end radius is the view's full diagonal, which covers every corner from the centre; for
 * example, a 300x400 view gives 500.
 */
private fun createCircularRevealAnimator(view: View, duration: Duration): Animator = ViewAnimationUtils.createCircularReveal(
        view,
        view.width / 2,
        view.height / 2,
        0f,
        hypot(view.width.toDouble(), view.height.toDouble()).toFloat()
).apply {
    this.duration = duration.inWholeMilliseconds
}

fun startCircularAnimation(view: View, duration: Duration, onAnimationEnded: (() -> Unit)? = null) {
    // A detached view gets no animation, and the callback is then never called.
    if (!view.isAttachedToWindow) return

    createCircularRevealAnimator(view, duration).apply {
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                onAnimationEnded?.invoke()
            }

            override fun onAnimationRepeat(animator: Animator) = Unit
            override fun onAnimationCancel(animator: Animator) = Unit
            override fun onAnimationStart(animator: Animator) = Unit
        })
    }.start()
}
