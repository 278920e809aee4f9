/*
 * Builds one room's hourly slots for a date. load() fetches the bookable parameters and keeps them
 * once it has them. It then reads the schedule from the earlier of now and the day's local start
 * up to the day's end, and marks each one-hour slot by the periods that overlap it. The badge
 * shows the state at the current instant. book() accepts only a free slot, clamps the duration to
 * the kept parameters, creates the booking and calls load() again, so the slots show the new
 * state.
 */
package com.dalronor.booking.roomschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.booking.R
import com.dalronor.booking.roomschedule.usecase.CreateBookingUseCase
import com.dalronor.booking.roomschedule.usecase.GetBookableParameterUseCase
import com.dalronor.booking.roomschedule.usecase.GetNearbyIotUnitUseCase
import com.dalronor.booking.roomschedule.usecase.GetSchedulesUseCase
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.concurrent.TimeUnit

/**
 * A room's day: its hours from the start of [date] (from the current hour today), each free, booked
 * or booked by me after the room's schedule; a free hour is booked within the room's booking
 * parameters. The header's badge tells the room's state now, and the room's door is offered when
 * it is nearby.
 */
class RoomScheduleViewModel(
    private val date: LocalDate,
    private val unitId: String,
    private val getSchedulesUseCase: GetSchedulesUseCase,
    private val getBookableParameterUseCase: GetBookableParameterUseCase,
    private val createBookingUseCase: CreateBookingUseCase,
    private val getNearbyIotUnitUseCase: GetNearbyIotUnitUseCase
) : ViewModel() {

    enum class SlotState { FREE, BOOKED, BOOKED_BY_ME }

    data class Slot(val startsAt: Long, val endsAt: Long, val state: SlotState)

    private val _slots = MutableLiveData<List<Slot>>()
    val slots: LiveData<List<Slot>> = _slots

    private val _badge = MutableLiveData<Int>()
    val badge: LiveData<Int> = _badge

    private val _loading = MutableLiveData(true)
    val loading: LiveData<Boolean> = _loading

    private val _nearbyUnit = MutableLiveData<IotUnit?>()
    val nearbyUnit: LiveData<IotUnit?> = _nearbyUnit

    private val _error = MutableLiveData<Event<Int>>()
    val error: LiveData<Event<Int>> = _error

    private var bookableParams: BookableParams? = null

    init {
        load()
        // The nearby unit is fetched once, alongside load().
        viewModelScope.launch { _nearbyUnit.value = getNearbyIotUnitUseCase.execute(unitId) }
    }

    private fun load() {
        _loading.value = true
        viewModelScope.launch {
            // A null result is not kept, so it is asked for again on the next load(). Until then,
            // book() uses the plain slot length without limits.
            bookableParams = bookableParams ?: getBookableParameterUseCase.execute(unitId).dataOrNull
            val zone = ZoneId.systemDefault()
            val dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli()
            val dayEnd = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            val now = System.currentTimeMillis()
            // Starting at minOf(now, dayStart) means the query always covers now, so the badge can
            // be worked out even for a future day. For a future day the query runs from now; for
            // today it runs from local midnight.
            when (val result = getSchedulesUseCase.execute(
                unitId, DateTimeConverter.toIso8601(minOf(now, dayStart)), DateTimeConverter.toIso8601(dayEnd)
            )) {
                is Result.Success -> {
                    val periods = result.data
                    val hour = TimeUnit.HOURS.toMillis(1)
                    // With dayStart at 00:00 and now at 14:37, the whole hours elapsed are 14, so
                    // first is 14:00 and slots run from 14:00 to 23:00. For a past date, first is
                    // after dayEnd and the list is empty. The step is a fixed hour in millis, so a
                    // day with a DST change gives 23 or 25 slots.
                    val first = if (now > dayStart) dayStart + (now - dayStart) / hour * hour else dayStart
                    _slots.value = (first until dayEnd step hour).map { start -> Slot(start, start + hour, stateOf(periods, start, start + hour)) }
                    // The badge checks the one-millisecond span [now, now + 1).
                    _badge.value = when (stateOf(periods, now, now + 1)) {
                        SlotState.FREE -> R.drawable.badge_free
                        SlotState.BOOKED -> R.drawable.badge_booked
                        SlotState.BOOKED_BY_ME -> R.drawable.badge_booked_by_me
                    }
                }
                is Result.Error -> _error.value = Event(R.string.receive_schedules_error)
            }
            _loading.value = false
        }
    }

    private fun stateOf(periods: List<TimePeriod>, from: Long, to: Long): SlotState {
        // The test treats periods as half-open, so a period from 13:00 to 14:00 does not touch the
        // 14:00 slot. A period with no end counts as running on forever.
        val overlapping = periods.filter { it.startsAt < to && (it.endsAt ?: Long.MAX_VALUE) > from }
        return when {
            overlapping.isEmpty() -> SlotState.FREE
            // When my booking and someone else's both overlap a slot, it shows as mine.
            overlapping.any { it.isOwner } -> SlotState.BOOKED_BY_ME
            else -> SlotState.BOOKED
        }
    }

    /**
     * Books a free slot from its start (or from now, in the current hour) for the hour, or for the
     * room's shortest or longest duration where the hour is outside them; a booked slot is refused.
     */
    fun book(slot: Slot) {
        if (slot.state != SlotState.FREE) {
            _error.value = Event(R.string.create_booking_error)
            return
        }
        // Example: at 14:37 in the 14:00 to 15:00 slot, the booking starts now and lasts 23
        // minutes. With a 30-minute minimum it ends at 15:07. The maximum is applied last, so it
        // wins if it is below the minimum.
        val startsAt = maxOf(slot.startsAt, System.currentTimeMillis())
        var duration = slot.endsAt - startsAt
        bookableParams?.durationMinimumMillis?.let { duration = maxOf(duration, it) }
        bookableParams?.durationMaximumMillis?.let { duration = minOf(duration, it) }
        _loading.value = true
        viewModelScope.launch {
            val result = createBookingUseCase.execute(
                unitId, DateTimeConverter.toIso8601(startsAt), DateTimeConverter.toIso8601(startsAt + duration)
            )
            // load() runs after success and after failure alike, which also sets loading back to
            // false.
            if (result is Result.Error) _error.value = Event(R.string.create_booking_error)
            load()
        }
    }
}
