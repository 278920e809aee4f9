/*
 * Lays out one day's schedule as a header row with the day text, followed by one row per Slot.
 * Each position is shifted by one for the header, so slot i sits at position i + 1. Each slot row
 * shows its start hour and a background chosen by its SlotState, and a tap passes that slot to
 * onSlotClicked.
 */
package com.dalronor.booking.roomschedule

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.booking.R
import com.dalronor.booking.databinding.FragRoomScheduleDayDivisionBinding
import com.dalronor.booking.databinding.FragRoomScheduleItemBinding
import com.dalronor.booking.roomschedule.RoomScheduleViewModel.Slot
import com.dalronor.booking.roomschedule.RoomScheduleViewModel.SlotState
import com.dalronor.core.DateFormatter
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

/**
 * The day's timeline: the day's division first, then a row an hour, drawn after its state (free
 * to add, booked, or my booking); a tap on an hour goes to [onSlotClicked].
 */
class RoomScheduleAdapter(
    private val day: String,
    private val onSlotClicked: (Slot) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Setting a new list redraws every row through notifyDataSetChanged; rows are not compared one
     * by one.
     */
    var slots: List<Slot> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private class DayHolder(val binding: FragRoomScheduleDayDivisionBinding) : RecyclerView.ViewHolder(binding.root)
    private class SlotHolder(val binding: FragRoomScheduleItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * An empty slot list still gives one row, the day header.
     */
    override fun getItemCount() = slots.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) DAY else SLOT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == DAY) DayHolder(FragRoomScheduleDayDivisionBinding.inflate(inflater, parent, false))
        else SlotHolder(FragRoomScheduleItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DayHolder -> holder.binding.day.text = day
            is SlotHolder -> {
                // Position 1 maps to slots[0] because position 0 is the DayHolder.
                val slot = slots[position - 1]
                // The hour is formatted in the device's zone, the same zone RoomScheduleViewModel
                // uses to cut the day into slots.
                holder.binding.text.text = DateFormatter.hourMin.format(Instant.ofEpochMilli(slot.startsAt).atZone(ZoneId.systemDefault()))
                holder.binding.lineHour.setBackgroundResource(
                    when (slot.state) {
                        SlotState.FREE -> R.drawable.room_schedule_add_button
                        SlotState.BOOKED -> R.drawable.booked_pattern
                        SlotState.BOOKED_BY_ME -> R.drawable.room_schedule_booking
                    }
                )
                // The listener is set again on every bind, so a recycled row reports the slot now
                // bound to it. Rows of every state can be tapped, and the view model refuses those
                // that are not free.
                holder.binding.root.setOnClickListener { onSlotClicked(slot) }
            }
        }
    }

    private companion object {
        const val DAY = 0
        const val SLOT = 1
    }
}
