package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * Stateless, so this one instance serves every Units read.
 */
object DataUnitsReader : Function1<o_2, GetBookableUnitsQuery.Units> {
    override fun invoke(reader: o_2): GetBookableUnitsQuery.Units = GetBookableUnitsQuery.Units.invoke(reader)
}
