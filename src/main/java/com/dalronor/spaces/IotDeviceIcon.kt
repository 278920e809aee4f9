/*
 * Maps a device kind and its state to an icon and a state text. Each subclass picks its
 * stateDrawableRes and stringRes, mostly through the shared on/off and open/closed helpers, and
 * the base class puts the warning icon in place of the state icon. The warning replaces only the
 * drawable, so the text still names the underlying state. For example, Lamp(ON, isWarning = true)
 * shows ic_iot_warning with the text for on.
 */
package com.dalronor.spaces

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The icon of a device in its state: [drawableRes] shows it (a warning shows the warning icon),
 * [stringRes] names the state.
 */
sealed class IotDeviceIcon {
    abstract val isWarning: Boolean

    /**
     * Protected so callers read drawableRes, which applies the warning rule, and never go around
     * it.
     */
    @get:DrawableRes
    protected abstract val stateDrawableRes: Int

    @get:StringRes
    abstract val stringRes: Int

    @get:DrawableRes
    val drawableRes: Int
        get() = if (isWarning) R.drawable.ic_iot_warning else stateDrawableRes

    data class AirCondition(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        enum class State { ON, OFF }

        /**
         * Air conditioning uses the plain on/off icon and text, as Heater, Lamp and Plug do.
         */
        override val stateDrawableRes get() = onOff(state == State.ON)
        override val stringRes get() = onOffText(state == State.ON)
    }

    data class Door(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        enum class State { OPEN, CLOSED }

        override val stateDrawableRes get() = openClosed(state == State.OPEN)
        override val stringRes get() = openClosedText(state == State.OPEN)
    }

    data class Heater(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        enum class State { ON, OFF }

        override val stateDrawableRes get() = onOff(state == State.ON)
        override val stringRes get() = onOffText(state == State.ON)
    }

    data class Jalousie(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        /**
         * The only kind with three positions, so it maps its own icons and texts instead of using
         * the two-state helpers.
         */
        enum class State { OPEN, HALF, CLOSED }

        override val stateDrawableRes
            get() = when (state) {
                State.OPEN -> R.drawable.ic_iot_open
                State.HALF -> R.drawable.ic_iot_half
                State.CLOSED -> R.drawable.ic_iot_closed
            }
        override val stringRes
            get() = when (state) {
                State.OPEN -> R.string.iot_state_open
                State.HALF -> R.string.iot_state_half
                State.CLOSED -> R.string.iot_state_closed
            }
    }

    data class Lamp(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        enum class State { ON, OFF }

        override val stateDrawableRes get() = onOff(state == State.ON)
        override val stringRes get() = onOffText(state == State.ON)
    }

    data class Plug(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        enum class State { ON, OFF }

        override val stateDrawableRes get() = onOff(state == State.ON)
        override val stringRes get() = onOffText(state == State.ON)
    }

    data class SmokeDetector(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        enum class State { ALARM, OFF }

        /**
         * An alarm has its own icon. No alarm reuses the off icon, but with the no-alarm text
         * rather than the plain off text.
         */
        override val stateDrawableRes get() = if (state == State.ALARM) R.drawable.ic_iot_alarm else R.drawable.ic_iot_off
        override val stringRes get() = if (state == State.ALARM) R.string.iot_state_alarm else R.string.iot_state_no_alarm
    }

    /**
     * Temperature has no state field. It shares the misc icon with Misc and differs only in its
     * text.
     */
    data class Temperature(override val isWarning: Boolean) : IotDeviceIcon() {
        override val stateDrawableRes get() = R.drawable.ic_iot_misc
        override val stringRes get() = R.string.iot_state_temperature
    }

    data class Window(val state: State, override val isWarning: Boolean) : IotDeviceIcon() {
        enum class State { OPEN, CLOSED }

        /**
         * Windows and doors share the open/closed icons and texts, so the two look alike in the
         * same state.
         */
        override val stateDrawableRes get() = openClosed(state == State.OPEN)
        override val stringRes get() = openClosedText(state == State.OPEN)
    }

    data class Misc(override val isWarning: Boolean) : IotDeviceIcon() {
        override val stateDrawableRes get() = R.drawable.ic_iot_misc
        override val stringRes get() = R.string.iot_state_misc
    }

    private companion object {
        /**
         * Each pair returns the first resource for true: onOff(true) gives ic_iot_on, and
         * openClosed(false) gives ic_iot_closed.
         */
        fun onOff(on: Boolean) = if (on) R.drawable.ic_iot_on else R.drawable.ic_iot_off
        fun onOffText(on: Boolean) = if (on) R.string.iot_state_on else R.string.iot_state_off
        fun openClosed(open: Boolean) = if (open) R.drawable.ic_iot_open else R.drawable.ic_iot_closed
        fun openClosedText(open: Boolean) = if (open) R.string.iot_state_open else R.string.iot_state_closed
    }
}
