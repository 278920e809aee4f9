/*
 * Posts the notification of a fired alarm through the NotificationWrapper on the meeting-end
 * channel, with texts taken from resources and the alarm fragment as destination, carrying the
 * alarm id under the argument the fragment reads to scroll to that alarm.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.content.Context
import androidx.core.os.bundleOf
import at.kimba.smartspaces.R

/**
 * The notification of a fired meeting-end alarm; a tap opens the alarm list scrolled to the alarm.
 */
class AlarmNotification internal constructor(
    private val context: Context,
    private val notificationWrapper: NotificationWrapper
) {

    fun sendAlarmNotification(id: String) {
        notificationWrapper.sendNotification(
            notificationId = id.hashCode(),
            channel = CHANNEL,
            channelDescription = context.getString(R.string.alarm_channel_description),
            title = context.getString(R.string.alarm_notification_title),
            contentText = context.getString(R.string.alarm_notification_text),
            destination = R.id.alarmFragment,
            arguments = bundleOf(AlarmFragment.ARG_SCROLL_TO_ITEM_ID to id)
        )
    }

    private companion object {
        const val CHANNEL = "meeting_end_alarms"
    }
}
