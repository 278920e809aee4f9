package com.dalronor.smartworkspace.app.screens.alarm

import androidx.annotation.StringRes

/**
 * The rows of the alarm list: a title, an info line, and the alarms.
 */
sealed class AlarmWidget {

    data class Title(@StringRes val title: Int) : AlarmWidget()

    data class Info(@StringRes val info: Int) : AlarmWidget()

    /**
     * One alarm: the room, whether it is enabled, the end of the meeting, and whether its details
     * (countdown, postpone, re-enable) show.
     */
    data class Item(
        val id: String,
        val unitName: String,
        val enabled: Boolean,
        val endsAt: Long?,
        val maxSnoozeSeconds: Int,
        val expanded: Boolean
    ) : AlarmWidget()
}
