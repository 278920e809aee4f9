/*
 * Lays out the device icon above its name, centred; the name is an EditText made to look like a
 * label, and confirming it from the keyboard hands the text to onEditListener and drops focus.
 */
package com.dalronor.spaces.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes

/** The device's icon and its name; an editable name is handed to [onEditListener] when confirmed. */
class IotDeviceDetailHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var onEditListener: ((String) -> Unit)? = null

    private val icon = ImageView(context)
    private val name = EditText(context).apply {
        imeOptions = EditorInfo.IME_ACTION_DONE
        isSingleLine = true
        background = null
        // Any editor action counts as confirming, and the text is reported even when unchanged;
        // returning true marks the action handled.
        setOnEditorActionListener { view, _, _ ->
            onEditListener?.invoke(view.text.toString())
            view.clearFocus()
            true
        }
    }

    var title: String
        get() = name.text.toString()
        set(value) = name.setText(value)

    var isEditable: Boolean
        get() = name.isEnabled
        set(value) {
            // A disabled field cannot be focused or edited, so no edit reaches the listener.
            name.isEnabled = value
        }

    init {
        LayoutParamHelper.default(this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(icon)
        addView(name)
    }

    fun setIcon(@DrawableRes drawableRes: Int) = icon.setImageResource(drawableRes)
}
