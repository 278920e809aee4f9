package com.dalronor.smartspaces.apollo.booking

import i4.o_2

/**
 * Stateless reader for PageInfo; its result type admits null.
 */
object UnitsPageInfoReader : Function1<o_2, GetBookableUnitsQuery.PageInfo?> {
    override fun invoke(reader: o_2): GetBookableUnitsQuery.PageInfo? =
        GetBookableUnitsQuery.PageInfo.Companion.invoke(reader)
}
