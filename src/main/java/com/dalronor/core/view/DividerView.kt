/*
 * A plain view that draws nothing itself and gets, at construction, a background from AlphaHelper
 * built for the primary color.
 */
package com.dalronor.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dalronor.core.AlphaHelper
import com.dalronor.core.R

class DividerView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * This explicit two-argument form is the one layout inflation calls, and it passes zero as the
     * style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        background = AlphaHelper.getAlphaDrawable(context, R.color.primary)
    }
}
