package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalronor.apollo.alarm.AlarmQuery

/**
 * The alarm source while the alarm feature is off: no alarms, ever.
 */
class NoOpAlarmDataSource : AlarmDataSource {

    override val liveData: LiveData<AlarmQuery.Data> = MutableLiveData()

    override fun refresh() = Unit
}
