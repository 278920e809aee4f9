/*
 * Declares how to show a string-resource message from a view, for a short or long time.
 */
package com.dalronor.core.message

import android.view.View

interface MessagePresenter {
    sealed class Duration {
        object Short : Duration()
        object Long : Duration()
    }

    fun show(resId: Int, view: View, duration: Duration)
}
