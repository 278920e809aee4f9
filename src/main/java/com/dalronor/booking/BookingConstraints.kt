package com.dalronor.booking

import org.threeten.bp.LocalDate

/**
 * Encapsulates constraints applied to bookings.
 */
public object BookingConstraints {

    /**
     * Holds the furthest date a booking can be made for: one year from now.
     */
    internal val MAX_BOOKABLE_DATE: LocalDate = LocalDate.now().plusYears(1L)
}
