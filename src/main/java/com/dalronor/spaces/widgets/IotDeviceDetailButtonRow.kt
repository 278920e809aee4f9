/*
 * A horizontal row of equally weighted buttons that works as a single-choice selector.
 * setButtonConfiguration rebuilds the buttons from a list of labels and keeps them as the children
 * for a LoadingAnimation. setValueAnimator supplies the animator. The animation is created only
 * once both exist, whichever is set first. A click marks one button selected, clears the others
 * and reports its index to the listener, while selectButton changes the selection without
 * notifying anyone.
 */
package com.dalronor.spaces.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.dalronor.core.animation.LoadingAnimation

class IotDeviceDetailButtonRow(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    private var listener: OnItemSelectedListener? = null
    private var loadingAnimation: LoadingAnimation? = null
    private var animatedChildren: List<View>? = null
    private var valueAnimator: ValueAnimator? = null

    init {
        LayoutParamHelper.default(this)
        orientation = HORIZONTAL
    }

    /**
     * Does nothing until both an animator and a button configuration have been set.
     */
    fun setIsLoading(isLoading: Boolean) {
        loadingAnimation?.start(isLoading)
    }

    fun setValueAnimator(animator: ValueAnimator) {
        this.valueAnimator = animator
        initAnimator()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    /**
     * Called from both setters so the animation is built by whichever arrives last. A later
     * configuration replaces it with one over the new buttons.
     */
    private fun initAnimator() {
        val children = animatedChildren ?: return
        val animator = valueAnimator ?: return
        this.loadingAnimation =
            LoadingAnimation(children, animator)
    }

    /**
     * Shared by every button. It finds the clicked view's index by comparing it with each child,
     * so clicking the third button reports 2.
     */
    private val buttonClickListener = OnClickListener { clickedView ->
        val n = childCount
        for (i in 0 until n) {
            val currentView = getChildAt(i)
            if (currentView == clickedView) {
                currentView.isSelected = true
                // The listener runs mid-loop, so buttons after the clicked one have not yet been
                // deselected when it is called.
                listener?.onItemSelected(i)
            } else {
                currentView.isSelected = false
            }
        }
    }

    /**
     * Select button at given position
     * @param position zero based position
     */
    fun selectButton(position: Int) {
        val n = childCount
        for (i in 0 until n) {
            val currentView = getChildAt(i)
            // A position outside the children, such as -1, deselects every button.
            currentView.isSelected = position == i
        }
    }

    /**
     * Sets the button configuration. The configuration
     * is a set of values defining how the buttons are drawn.
     * @param minimumButtonHeightInPx expects a value in pixels.
     * @param textSizeInPx expects a value in pixels.
     * @param marginBetweenButtonsInPx expects a value in pixels.
     * @param labels a list of labels for button row buttons (size defines the number of buttons)
     */
    fun setButtonConfiguration(
        minimumButtonHeightInPx: Int,
        textSizeInPx: Int,
        marginBetweenButtonsInPx: Int,
        textColor: Int,
        labels: List<String>,
        background: Drawable?
    ) {
        // Stops any running animation before its views are removed.
        loadingAnimation?.start(false)
        removeAllViews()
        for (index in labels.indices) {
            val label = labels[index]
            addButton(
                label,
                minimumButtonHeightInPx,
                textSizeInPx,
                if (index == labels.size - 1) 0 else marginBetweenButtonsInPx,
                textColor,
                background
            )
        }
        // Snapshot of the freshly added buttons, used as the animated views.
        animatedChildren = (0 until childCount).map { getChildAt(it) }.toList()
        initAnimator()
    }

    private fun addButton(
        text: String,
        minimumButtonHeightInPx: Int,
        textSizeInPx: Int,
        marginEnd: Int,
        textColor: Int,
        background: Drawable?
    ) {
        val button = AppCompatButton(context).also {
            it.text = text
            // Each button gets its own mutated copy of the drawable, so one button's state does
            // not change the others. It falls back to the shared drawable if no constant state
            // exists.
            it.background = background?.constantState?.newDrawable(context.resources)?.mutate() ?: background
            it.minHeight = minimumButtonHeightInPx
            // The size is applied in raw pixels, not scaled units.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx.toFloat())
            it.setTextColor(textColor)
        }
        // Zero width with weight 1 splits the row's width equally among the buttons.
        button.layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
            this.marginEnd = marginEnd
        }
        button.setOnClickListener(buttonClickListener)
        this.addView(button)
    }

}
