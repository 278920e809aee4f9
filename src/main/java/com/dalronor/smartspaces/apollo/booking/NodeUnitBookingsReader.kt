package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * Stateless, so this one instance serves every UnitBookings read.
 */
object NodeUnitBookingsReader : Function1<o_2, GetBookableUnitsQuery.UnitBookings> {
    override fun invoke(reader: o_2): GetBookableUnitsQuery.UnitBookings =
        GetBookableUnitsQuery.UnitBookings.invoke(reader)
}
