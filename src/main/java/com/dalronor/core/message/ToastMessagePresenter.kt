/*
 * Shows messages as Android toasts, using the view only for its context and mapping each duration
 * to the matching toast length constant.
 */
package com.dalronor.core.message

import android.annotation.SuppressLint
import android.view.View
import android.widget.Toast

@SuppressLint("AvoidToastApi")
class ToastMessagePresenter : MessagePresenter {

    /**
     * The when covers both sealed subtypes, so a new Duration fails to compile here until it is
     * mapped.
     */
    private fun MessagePresenter.Duration.getLength() = when (this) {
        MessagePresenter.Duration.Short -> Toast.LENGTH_SHORT
        MessagePresenter.Duration.Long -> Toast.LENGTH_LONG
    }

    override fun show(resId: Int, view: View, duration: MessagePresenter.Duration) {
        Toast.makeText(view.context, resId, duration.getLength()).show()
    }
}
