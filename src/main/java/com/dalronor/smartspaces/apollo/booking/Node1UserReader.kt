package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * Stateless, so this one instance serves every User read.
 */
object Node1UserReader : Function1<o_2, GetBookableUnitsQuery.User> {
    override fun invoke(reader: o_2): GetBookableUnitsQuery.User =
        GetBookableUnitsQuery.User.invoke(reader)
}
