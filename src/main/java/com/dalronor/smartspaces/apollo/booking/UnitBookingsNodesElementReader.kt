/*
 * Reads a single Node1 element, and UnitBookingsNodesReader applies it to each item of the
 * bookings node list.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object UnitBookingsNodesElementReader : Function1<ResponseReader, GetBookableUnitsQuery.Node1> {
    override fun invoke(reader: ResponseReader): GetBookableUnitsQuery.Node1 = GetBookableUnitsQuery.Node1.invoke(reader)
}
