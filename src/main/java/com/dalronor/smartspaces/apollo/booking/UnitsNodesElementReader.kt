/*
 * Reads a single Node element from the reader, and UnitsNodesReader applies it to each list item.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object UnitsNodesElementReader : Function1<ResponseReader, GetBookableUnitsQuery.Node> {
    override fun invoke(reader: ResponseReader): GetBookableUnitsQuery.Node = GetBookableUnitsQuery.Node.invoke(reader)
}
