package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * List entries are read by UnitBookingsNodesElementReader; an entry may be null.
 */
object UnitBookingsNodesReader : Function1<o_2.b_2, GetBookableUnitsQuery.Node1?> {
    override fun invoke(reader: o_2.b_2): GetBookableUnitsQuery.Node1? =
        reader.a(UnitBookingsNodesElementReader)
}
