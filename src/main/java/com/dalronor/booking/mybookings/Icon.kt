/*
 * Supplies two fixed icons behind one sealed type: a finish drawable paired with the warning color
 * and a trash drawable paired with the error color. Each subclass resolves its drawable and color
 * from the given Context once, when it is constructed. It also caches the drawable's intrinsic
 * width and height then, so every getter only returns a stored value. Because the type is sealed,
 * callers can branch exhaustively over the two subclasses.
 */
package com.dalronor.booking.mybookings

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dalronor.booking.R

sealed class Icon {

    abstract fun getDrawable(): Drawable

    abstract fun getColor(): Int

    abstract fun getIntrinsicWidth(): Int

    abstract fun getIntrinsicHeight(): Int

    class FinishIcon(context: Context) : Icon() {

        private val iconFinishDrawable = ContextCompat.getDrawable(context, R.drawable.icon_finish)!!
        private val iconFinishColor = ContextCompat.getColor(context, R.color.warning)
        /**
         * The size is read through getDrawable(), so the drawable property must stay declared
         * above this line, or it would still be null here.
         */
        private val iconFinishIntrinsicWidth = getDrawable().intrinsicWidth
        private val iconFinishIntrinsicHeight = getDrawable().intrinsicHeight

        override fun getDrawable() = iconFinishDrawable

        override fun getColor() = iconFinishColor

        override fun getIntrinsicWidth() = iconFinishIntrinsicWidth

        override fun getIntrinsicHeight() = iconFinishIntrinsicHeight

    }

    class TrashIcon(context: Context) : Icon()  {

        private val iconTrashDrawable = ContextCompat.getDrawable(context, R.drawable.icon_trash)!!
        private val iconTrashColor = ContextCompat.getColor(context, R.color.error)
        private val iconTrashIntrinsicWidth = getDrawable().intrinsicWidth
        private val iconTrashIntrinsicHeight = getDrawable().intrinsicHeight

        override fun getDrawable() = iconTrashDrawable

        override fun getColor() = iconTrashColor

        override fun getIntrinsicWidth() = iconTrashIntrinsicWidth

        override fun getIntrinsicHeight() = iconTrashIntrinsicHeight

    }

}
