package com.dalronor.smartspaces.apollo.booking

import i4.m_2
import i4.o_2

/**
 * Keeps no state between responses; the mapped data may be null.
 */
class GetBookableUnitsQueryDataMapper : m_2<GetBookableUnitsQuery.Data?> {
    override fun map(responseReader: o_2): GetBookableUnitsQuery.Data? =
        GetBookableUnitsQuery.Data.invoke(responseReader)
}
