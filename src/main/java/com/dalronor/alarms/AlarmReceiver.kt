package com.dalronor.alarms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalronor.alarms.internal.AlarmManagerScheduler

/**
 * Receives the AlarmManager's broadcast of a fired alarm and hands it to the scheduler's listener.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra(AlarmManagerScheduler.EXTRA_ALARM_ID) ?: return
        AlarmManagerScheduler.fired(context.applicationContext, id)
    }
}
