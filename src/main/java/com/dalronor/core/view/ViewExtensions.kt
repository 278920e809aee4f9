/*
 * Helpers that drive animated drawables, the keyboard Go action, the toolbar back button label and
 * view visibility from simple values.
 */
package com.dalronor.core.view

import android.graphics.drawable.Animatable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

fun ImageView.animate(value: Boolean) {
    (drawable as? Animatable)?.animate(value)
}

fun EditText.onImeGo(func: () -> Unit) {
    // Returning true consumes the Go action, and any other action returns false so default
    // handling continues.
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_GO) {
            func()
            true
        } else {
            false
        }
    }
}

fun Toolbar.setBackButtonContentDescription(contentDescription: CharSequence) {
    // the navigation (back) button is the toolbar child of exactly this class
    val toolbarView: View? = children
        .filter { it.javaClass == AppCompatImageButton::class.java }
        .firstOrNull()
    toolbarView?.contentDescription = contentDescription
}

/**
 * Null counts as false, so the view becomes GONE and gives up its layout space.
 */
fun View.setVisibility(value: Boolean?) {
    visibility = if (value == true) View.VISIBLE else View.GONE
}

fun Animatable.animate(value: Boolean) {
    // A running animation is not restarted, while stop is called on every false.
    if (value && !isRunning) {
        start()
    }
    if (!value) {
        stop()
    }
}
