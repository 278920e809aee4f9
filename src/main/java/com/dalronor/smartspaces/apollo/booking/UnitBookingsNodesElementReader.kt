package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * Reads one Node1; UnitBookingsNodesReader applies it to list entries.
 */
object UnitBookingsNodesElementReader : Function1<o_2, GetBookableUnitsQuery.Node1> {
    override fun invoke(reader: o_2): GetBookableUnitsQuery.Node1 = GetBookableUnitsQuery.Node1.invoke(reader)
}
