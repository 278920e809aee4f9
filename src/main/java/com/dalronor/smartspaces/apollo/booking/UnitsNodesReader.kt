package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * List entries are read by UnitsNodesElementReader; an entry may be null.
 */
object UnitsNodesReader : Function1<o_2.b_2, GetBookableUnitsQuery.Node?> {
    override fun invoke(reader: o_2.b_2): GetBookableUnitsQuery.Node? =
        reader.a(UnitsNodesElementReader)
}
