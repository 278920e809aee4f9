package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import at.kimba.smartspaces.R
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.apollo.alarm.AlarmQuery
import com.dalronor.apollo.alarm.EnableAlarmMutation
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.util.Event
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The alarm list: the user's alarms from [alarmDataSource], the one of [scrollToItemId] (the alarm
 * of a tapped notification) expanded and scrolled to; re-enabling an alarm through the backend
 * (EnableAlarm), postponing a due alarm locally by its snooze time.
 */
class AlarmViewModel(
    private val scrollToItemId: String?,
    private val graphQl: GraphQl,
    private val alarmDataSource: AlarmDataSource,
    private val alarmScheduler: AlarmScheduler,
    private val buildConfiguration: BuildConfiguration
) : ViewModel() {

    private val expandedId = MutableLiveData(scrollToItemId)

    val widgets: LiveData<List<AlarmWidget>> = MediatorLiveData<List<AlarmWidget>>().apply {
        val update = { value = widgets(alarmDataSource.liveData.value, expandedId.value) }
        addSource(alarmDataSource.liveData) { update() }
        addSource(expandedId) { update() }
    }

    /** The position to scroll to, once, when the alarm of [scrollToItemId] is listed. */
    val scrollToPosition: LiveData<Event<Int>> = MediatorLiveData<Event<Int>>().apply {
        var done = scrollToItemId == null
        addSource(widgets) { list ->
            val position = list.indexOfFirst { it is AlarmWidget.Item && it.id == scrollToItemId }
            if (!done && position >= 0) {
                done = true
                value = Event(position)
            }
        }
    }

    /** The current time, each second, for the countdowns. */
    val clock: LiveData<Long> = liveData {
        while (true) {
            emit(System.currentTimeMillis())
            delay(1000)
        }
    }

    private val messages = MutableLiveData<Event<Int>>()
    val message: LiveData<Event<Int>> = messages

    init {
        alarmDataSource.refresh()
    }

    private fun widgets(data: AlarmQuery.Data?, expanded: String?): List<AlarmWidget> {
        val alarms = data?.viewer?.alarms?.nodes.orEmpty().filterNotNull().map {
            AlarmWidget.Item(it.id, it.unit.name.orEmpty(), it.enabled, it.endsAt, it.maxSnoozeSeconds, it.id == expanded)
        }
        return listOf(AlarmWidget.Title(R.string.alarm_title)) +
            alarms.ifEmpty { listOf(AlarmWidget.Info(R.string.alarm_info_empty)) }
    }

    fun onItemClicked(item: AlarmWidget.Item) {
        expandedId.value = if (item.expanded) null else item.id
    }

    /** An enabled alarm can be postponed once its notification is due, until its end. */
    fun canPostpone(item: AlarmWidget.Item, now: Long): Boolean {
        val endsAt = item.endsAt ?: return false
        return item.enabled && now in (endsAt - buildConfiguration.alarmNotificationThresholdInMillis) until endsAt
    }

    fun postpone(item: AlarmWidget.Item) {
        alarmScheduler.schedule(item.id, System.currentTimeMillis() + item.maxSnoozeSeconds * 1000L, item.unitName)
        messages.value = Event(R.string.alarm_postponed)
    }

    fun reenable(item: AlarmWidget.Item) {
        viewModelScope.launch {
            graphQl.mutate(EnableAlarmMutation(item.id))
                .onSuccess { alarmDataSource.refresh() }
                .onError { messages.value = Event(R.string.alarm_error) }
        }
    }
}
