/*
 * Routes the hardware back key, seen by a view, to a caller-supplied handler whose Boolean result
 * marks the key event as consumed.
 */
package com.dalronor.core

import android.view.KeyEvent
import android.view.View

/**
 * @sample
 * view.onBackButton {
 *      clearSearch()
 *      return true
 *  }
 */
fun View.onBackButton(onBack: () -> Boolean) {
    this.setOnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBack.invoke()
        } else
            false
    }

    // A key listener only receives events while its view holds focus, so the view is made
    // focusable and takes focus.
    this.isFocusableInTouchMode = true
    this.requestFocus()
}
