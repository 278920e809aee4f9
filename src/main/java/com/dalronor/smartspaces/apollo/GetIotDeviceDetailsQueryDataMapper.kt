package com.dalronor.smartspaces.apollo

import i4.m_2
import i4.o_2

/**
 * Keeps no state between responses; the mapped data may be null.
 */
class GetIotDeviceDetailsQueryDataMapper : m_2<GetIotDeviceDetailsQuery.Data?> {
    override fun map(responseReader: o_2): GetIotDeviceDetailsQuery.Data? =
        GetIotDeviceDetailsQuery.Data.invoke(responseReader)
}
