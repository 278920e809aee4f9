package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * Stateless, so this one instance serves every UnitType read.
 */
object NodeUnitTypeReader : Function1<o_2, GetBookableUnitsQuery.UnitType> {
    override fun invoke(reader: o_2): GetBookableUnitsQuery.UnitType = GetBookableUnitsQuery.UnitType.invoke(reader)
}
