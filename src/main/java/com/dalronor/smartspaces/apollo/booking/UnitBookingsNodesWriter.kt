/*
 * Writes a list of Node1 as object items through each item's marshaller, so a null element becomes
 * a null object and a null list writes nothing.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseWriter

object UnitBookingsNodesWriter : Function2<List<GetBookableUnitsQuery.Node1?>?, ResponseWriter.ListItemWriter, Unit> {
    override fun invoke(value: List<GetBookableUnitsQuery.Node1?>?, listItemWriter: ResponseWriter.ListItemWriter) {
        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
}
