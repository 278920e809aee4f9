/*
 * Domain model for units: root units and bookable units, which carry the time periods when they
 * cannot be booked.
 */
package com.dalronor.smartspaces.domain.unit

import com.dalronor.smartspaces.domain.schedule.TimePeriod

sealed class DalronorUnit {

    data class RootUnit(
        val id: String,
        val name: String
    ) : DalronorUnit()

    data class BookableUnit(
        val id: String,
        val name: String,
        val externalIdentifier: String,
        val unavailableTimes: List<TimePeriod>
    ) : DalronorUnit()
}
