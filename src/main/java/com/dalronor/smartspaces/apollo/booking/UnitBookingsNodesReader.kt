/*
 * Reads one list item as an object through UnitBookingsNodesElementReader, and its declared
 * nullable result lets a list entry come back as null.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object UnitBookingsNodesReader : Function1<ResponseReader.ListItemReader, GetBookableUnitsQuery.Node1?> {
    override fun invoke(reader: ResponseReader.ListItemReader): GetBookableUnitsQuery.Node1? =
        reader.readObject(UnitBookingsNodesElementReader)
}
