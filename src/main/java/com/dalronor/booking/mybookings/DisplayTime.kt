/*
 * Turns epoch millis into the texts that my bookings and the room schedule show. day() names a
 * date relative to today and time() gives a start-to-end range, both in the device's zone.
 * toViewItem runs both once on a fetched booking, so the texts it stores stay as they were at that
 * moment while the clock moves on.
 */
package com.dalronor.booking.mybookings

import android.content.Context
import com.dalronor.booking.R
import com.dalronor.core.DateFormatter
import com.dalronor.smartspaces.domain.booking.Booking
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * The texts of a booking's day (today, tomorrow or the date) and time (from now or from its start,
 * to its end) in the device's time zone.
 */
class DisplayTime(private val context: Context) {

    /**
     * The date is taken in the system zone, so one instant can be today in one zone and tomorrow
     * in another. Any date other than today or tomorrow, past days included, gets
     * DateFormatter.short.
     */
    fun day(epochMillis: Long, today: LocalDate = LocalDate.now()): String {
        val date = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate()
        return when (date) {
            today -> context.getString(R.string.label_schedule_today)
            today.plusDays(1) -> context.getString(R.string.label_schedule_tomorrow)
            else -> DateFormatter.short.format(date)
        }
    }

    /**
     * A start at or before now shows the label_now text instead of an hour. With no end only the
     * start is shown, such as "14:00"; with an end it reads like "14:00 - 15:00".
     */
    fun time(startsAt: Long, endsAt: Long?, now: Long = System.currentTimeMillis()): String {
        val start = if (startsAt <= now) context.getString(R.string.label_now) else hourMin(startsAt)
        return endsAt?.let { "$start - ${hourMin(it)}" } ?: start
    }

    fun toViewItem(booking: Booking) = BookingViewItem(
        id = booking.id,
        unitId = booking.unitId,
        unitName = booking.unit,
        startsAt = booking.startsAt,
        endsAt = booking.endsAt,
        day = day(booking.startsAt),
        time = time(booking.startsAt, booking.endsAt)
    )

    private fun hourMin(epochMillis: Long) =
        DateFormatter.hourMin.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
}
