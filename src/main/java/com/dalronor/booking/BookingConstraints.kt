package com.dalronor.booking

import org.threeten.bp.c_2

/**
 * Encapsulates constraints applied to bookings.
 */
public object BookingConstraints {

    /**
     * Holds the furthest date a booking can be made for: one year from now.
     */
    internal val MAX_BOOKABLE_DATE: c_2 = c_2.N().b0(1L)
}
