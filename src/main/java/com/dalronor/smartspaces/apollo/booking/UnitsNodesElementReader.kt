package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * Reads one Node; UnitsNodesReader applies it to list entries.
 */
object UnitsNodesElementReader : Function1<o_2, GetBookableUnitsQuery.Node> {
    override fun invoke(reader: o_2): GetBookableUnitsQuery.Node = GetBookableUnitsQuery.Node.invoke(reader)
}
