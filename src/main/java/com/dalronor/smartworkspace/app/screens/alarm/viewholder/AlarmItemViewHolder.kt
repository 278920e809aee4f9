/*
 * Binds one alarm row from an AlarmWidget.Item and the current time. The time is passed in on each
 * bind, so the countdown and the postpone state refresh even when the item is unchanged. Every
 * click goes back to AlarmViewModel, which changes the list that is then bound again.
 */
package com.dalronor.smartworkspace.app.screens.alarm.viewholder

import android.text.format.DateUtils
import android.view.ViewGroup
import androidx.core.view.isVisible
import at.kimba.smartspaces.R
import com.dalronor.core.BaseRecyclerViewHolder
import com.dalronor.smartworkspace.app.databinding.AlarmItemViewholderBinding
import com.dalronor.smartworkspace.app.screens.alarm.AlarmViewModel
import com.dalronor.smartworkspace.app.screens.alarm.AlarmWidget

/**
 * One alarm: the room and its state; expanded, the countdown to the meeting's end, postpone (while
 * the alarm is due) and re-enable (while it is disabled).
 */
internal class AlarmItemViewHolder(viewGroup: ViewGroup, private val viewModel: AlarmViewModel) :
    BaseRecyclerViewHolder(R.layout.alarm_item_viewholder, viewGroup) {

    private val binding = AlarmItemViewholderBinding.bind(itemView)

    fun bind(item: AlarmWidget.Item, now: Long) = with(binding) {
        alarmItemTitleTextview.text = item.unitName
        alarmItemStatusTextview.setText(if (item.enabled) R.string.alarm_enabled else R.string.alarm_disabled)
        alarmItemUpperView.setOnClickListener { viewModel.onItemClicked(item) }
        alarmItemLowerGroup.isVisible = item.expanded
        val remaining = item.endsAt?.minus(now)
        // Milliseconds are cut to whole seconds, so 125400 ms left shows 02:05. No end time, or 0
        // ms or less left, shows the ended text instead.
        alarmDetailCountdownTextview.text = if (remaining != null && remaining > 0) {
            DateUtils.formatElapsedTime(remaining / 1000)
        } else {
            itemView.context.getString(R.string.alarm_ended)
        }
        alarmDetailPostponeButton.isVisible = item.expanded
        // The button shows for any expanded alarm, but it is enabled only inside the due window
        // that canPostpone checks against the same now.
        alarmDetailPostponeButton.isEnabled = viewModel.canPostpone(item, now)
        alarmDetailPostponeButton.setOnClickListener { viewModel.postpone(item) }
        alarmDetailReenableButton.isVisible = item.expanded && !item.enabled
        alarmDetailReenableButton.setOnClickListener { viewModel.reenable(item) }
    }
}
