/*
 * Picks the AlarmScheduler once, at construction: a factory-built one when the build configuration
 * enables alarms, otherwise AlarmNoOpScheduler.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.content.Context
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration

class AlarmSchedulerProvider(context: Context, alarmNotification: AlarmNotification, factory: AlarmScheduler.Factory, buildConfiguration: BuildConfiguration) {

    val alarmScheduler = if (buildConfiguration.hasAlarmFeatureEnabled) {
        // The callback uses only its second argument, the id, to send the alarm notification.
        factory.get(context, 10_000) { _, id, _, _ ->
            alarmNotification.sendAlarmNotification(id)
        }
    } else {
        AlarmNoOpScheduler()
    }
}
