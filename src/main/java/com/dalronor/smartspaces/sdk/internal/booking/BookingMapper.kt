/*
 * Converts REST bookings into SDK bookings and attaches the unit each one refers to, taken from
 * the most recent units response. The mapper keeps that units source observed from construction
 * until the container's cancellation, so its latest value is at hand whenever map is called.
 */
package com.dalronor.smartspaces.sdk.internal.booking

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.Booking

internal interface BookingMapper {
    fun map(booking: BeBooking): Booking
}

/** A REST booking with its unit's openable actuator from the units the user has (GET units). */
internal class BookingMapperImpl(
    private val unitsObservable: ObservableData<Response<List<BeUnit>, Void>>,
    private val unitParser: UnitParser,
    cancellation: Cancellation,
) : BookingMapper {

    /** Keeps the units loaded while the container lives. */
    private val unitsObserver: (Response<List<BeUnit>, Void>?) -> Unit = {}

    init {
        unitsObservable.observe(unitsObserver)
        // The observer does nothing with values; only the subscription matters, and removing it on
        // cancellation releases the source.
        cancellation.onCancelled { unitsObservable.removeObserver(unitsObserver) }
    }
    override fun map(booking: BeBooking): Booking {
        // Parsed again on each call from the cached value; before the units arrive this list is
        // empty and iotUnit ends up null.
        val units = unitParser.parse(unitsObservable.value?.data.orEmpty(), emptyList(), 0f)
        // A missing start becomes 0; the unit is matched by actuator id first and by unit id only
        // when no actuator matches.
        return Booking(
            id = booking.id.orEmpty(),
            unitId = booking.unitId,
            unitName = booking.unitName,
            startsAt = DateTimeConverter.toEpochMillis(booking.startsAt) ?: 0L,
            endsAt = booking.endsAt?.let { DateTimeConverter.toEpochMillis(it) },
            state = booking.state,
            iotUnit = units.firstOrNull { it.actuatorId == booking.actuatorId } ?: units.firstOrNull { it.unitId == booking.unitId }
        )
    }
}
