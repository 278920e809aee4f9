/*
 * Loads the user's root units once as locations. For the chosen location, or every root unit, and
 * the chosen date, it then pages through the bookable units and turns each unit's unavailable
 * periods into a schedule text and a badge. selectLocation and selectDate change the state and
 * reload. Each reload cancels the one before it, so only the latest request writes rooms. Failures
 * are posted as Event-wrapped string resource ids.
 */
package com.dalronor.booking.roomselection

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dalronor.booking.BookingConstraints
import com.dalronor.booking.R
import com.dalronor.core.DateFormatter
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.unit.GetRootUnitsQuery
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.util.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Room selection: the locations (all, or one of the user's root units) and a date from today up to
 * [BookingConstraints.MAX_BOOKABLE_DATE]; the bookable rooms below the location, each with its state
 * at the start of that day (now, today): free, free until, free after, or unavailable.
 */
class RoomSelectionViewModel(
    private val bookingManager: BookingManager,
    private val graphQl: GraphQl,
    private val pageConfig: PagedList.Config,
    private val resources: Resources
) : ViewModel() {

    /**
     * A null id stands for all locations; toString gives the spinner its label.
     */
    data class Location(val id: String?, val name: String) {
        override fun toString() = name
    }

    /**
     * A data class, so selectLocation compares locations by value.
     */
    private val allLocations = Location(null, resources.getString(R.string.label_booking_all_locations))

    private val _locations = MutableLiveData(listOf(allLocations))
    val locations: LiveData<List<Location>> = _locations

    private val _date = MutableLiveData(LocalDate.now())
    val date: LiveData<LocalDate> = _date

    private val _rooms = MutableLiveData<List<RoomSelectionItem.Unit>>()
    val rooms: LiveData<List<RoomSelectionItem.Unit>> = _rooms

    private val _error = MutableLiveData<Event<Int>>()
    val error: LiveData<Event<Int>> = _error

    private var location = allLocations
    private var loading: Job? = null

    val maxDate: LocalDate get() = BookingConstraints.MAX_BOOKABLE_DATE

    /**
     * Rooms are first loaded only after the root units arrive, because the all-locations case
     * queries their ids; on failure only the error is posted.
     */
    init {
        viewModelScope.launch {
            when (val result = graphQl.query(GetRootUnitsQuery())) {
                is Result.Success -> {
                    _locations.value = listOf(allLocations) +
                        result.data.units.nodes.orEmpty().filterNotNull().map { Location(it.id, it.name.orEmpty()) }
                    loadRooms()
                }
                is Result.Error -> _error.value = Event(R.string.load_bookable_units_error)
            }
        }
    }

    fun selectLocation(selected: Location) {
        if (selected == location) return
        location = selected
        loadRooms()
    }

    fun selectDate(selected: LocalDate) {
        // A date before today, after maxDate or equal to the current one changes nothing.
        if (selected.isBefore(LocalDate.now()) || selected.isAfter(maxDate) || selected == _date.value) return
        _date.value = selected
        loadRooms()
    }

    private fun loadRooms() {
        val day = _date.value ?: return
        // A concrete location queries only its own id. All locations queries every root unit id,
        // and mapNotNull drops the null id of the all entry. An empty list ends the loop at once
        // and posts an empty room list.
        val parents = location.id?.let { listOf(it) } ?: _locations.value.orEmpty().mapNotNull { it.id }
        // Cancelling the running load keeps a slow earlier request from overwriting the newer
        // result.
        loading?.cancel()
        loading = viewModelScope.launch {
            val zone = ZoneId.systemDefault()
            val dayStart = day.atStartOfDay(zone).toInstant().toEpochMilli()
            val dayEnd = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            // For today the state is judged at the current time, for a later day at its local
            // midnight.
            val at = maxOf(dayStart, System.currentTimeMillis())
            val units = mutableListOf<DalronorUnit.BookableUnit>()
            for (parent in parents) {
                // A null key asks for the first page; the loop ends when a page reports no next
                // key.
                var key: String? = null
                do {
                    val page = when (val result = bookingManager.getBookableUnits(parent, PageConfig(pageConfig.pageSize, key), DateTimeConverter.toIso8601(at))) {
                        is Result.Success -> result.data
                        is Result.Error -> {
                            // Any failing page aborts the whole load and leaves the previous rooms
                            // in place.
                            _error.value = Event(R.string.load_bookable_units_error)
                            return@launch
                        }
                    }
                    units += page.items
                    key = page.nextPageKey()
                } while (key != null)
            }
            // A unit returned under several parents is shown once, its first occurrence kept.
            _rooms.value = units.distinctBy { it.id }.map { unit ->
                val model = availability(unit.unavailableTimes, at, dayEnd)
                RoomSelectionItem.Unit(unit.id, unit.name, model.schedule, R.drawable.gateway, model.badge)
            }
        }
    }

    private fun availability(periods: List<TimePeriod>, at: Long, dayEnd: Long): RoomSelectionIntermediateModel {
        // A period with no end counts as lasting for ever.
        val current = periods.firstOrNull { it.startsAt <= at && (it.endsAt ?: Long.MAX_VALUE) > at }
        if (current != null) {
            val badge = if (current.isOwner) R.drawable.badge_booked_by_me else R.drawable.badge_booked
            // free again after the bookings that follow on without a gap
            var end = current.endsAt
            // This follows bookings that touch without a gap. With bookings 9:00–10:00 and
            // 10:00–11:00 and at 9:30, the first ends at 10:00. The second covers 10:00, so end
            // becomes 11:00. Nothing covers 11:00, so the text is free after 11:00. An open end or
            // one at or after midnight reads unavailable.
            while (end != null && end < dayEnd) {
                val next = periods.firstOrNull { it.startsAt <= end!! && (it.endsAt ?: Long.MAX_VALUE) > end!! } ?: break
                end = next.endsAt
            }
            val schedule = if (end == null || end >= dayEnd) resources.getString(R.string.label_room_availability_unavailable)
            else resources.getString(R.string.label_room_availability_free_after, hourMin(end))
            return RoomSelectionIntermediateModel(schedule, badge)
        }
        // The earliest period starting in [at, dayEnd) gives free until its start; with none the
        // room is free for the rest of the day.
        val next = periods.filter { it.startsAt in at until dayEnd }.minByOrNull { it.startsAt }
        val schedule = next?.let { resources.getString(R.string.label_room_availability_free_until, hourMin(it.startsAt)) }
            ?: resources.getString(R.string.label_room_availability_free)
        return RoomSelectionIntermediateModel(schedule, R.drawable.badge_free)
    }

    /**
     * Formatted in the device's time zone, the same zone the day bounds use.
     */
    private fun hourMin(epochMillis: Long) =
        DateFormatter.hourMin.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
}
