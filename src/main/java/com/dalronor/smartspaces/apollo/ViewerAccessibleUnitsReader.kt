package com.dalronor.smartspaces.apollo

import i4.o_2

/**
 * Stateless, so this one instance serves every AccessibleUnits read.
 */
object ViewerAccessibleUnitsReader : Function1<o_2, GetIotDeviceDetailsQuery.AccessibleUnits> {
    override fun invoke(reader: o_2): GetIotDeviceDetailsQuery.AccessibleUnits =
        GetIotDeviceDetailsQuery.AccessibleUnits.invoke(reader)
}
