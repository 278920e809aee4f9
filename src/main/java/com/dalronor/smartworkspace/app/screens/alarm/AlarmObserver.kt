package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.apollo.alarm.AlarmQuery
import com.dalronor.core.BuildConfiguration

/**
 * Schedules a local alarm for each enabled backend alarm, [BuildConfiguration.alarmNotificationThresholdInMillis]
 * before its end, while [lifecycleOwner] is started (the app in the foreground); removes the local
 * alarms of alarms that are disabled or gone. An alarm whose time has passed keeps what was
 * scheduled for it (a postponed alarm).
 */
class AlarmObserver(
    alarms: LiveData<AlarmQuery.Data>,
    lifecycleOwner: LifecycleOwner,
    private val alarmScheduler: AlarmScheduler,
    private val buildConfiguration: BuildConfiguration
) {

    private var known = emptySet<String>()

    init {
        alarms.observe(lifecycleOwner) { update(it) }
    }

    private fun update(data: AlarmQuery.Data) {
        val nodes = data.viewer?.alarms?.nodes.orEmpty().filterNotNull()
        val now = System.currentTimeMillis()
        (known - nodes.map { it.id }.toSet()).forEach(alarmScheduler::delete)
        nodes.forEach { alarm ->
            val time = alarm.endsAt?.minus(buildConfiguration.alarmNotificationThresholdInMillis)
            when {
                !alarm.enabled || time == null -> alarmScheduler.delete(alarm.id)
                time > now -> alarmScheduler.schedule(alarm.id, time, alarm.unit.name.orEmpty())
            }
        }
        known = nodes.map { it.id }.toSet()
    }
}
