/*
 * Reads each units list item as an object through UnitsNodesElementReader, and the nullable Node
 * result leaves room for null entries.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object UnitsNodesReader : Function1<ResponseReader.ListItemReader, GetBookableUnitsQuery.Node?> {
    override fun invoke(reader: ResponseReader.ListItemReader): GetBookableUnitsQuery.Node? =
        reader.readObject(UnitsNodesElementReader)
}
