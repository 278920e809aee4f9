/*
 * Writes a list of Node as object items through each item's marshaller, so a null element becomes
 * a null object and a null list writes nothing.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseWriter

object UnitsNodesWriter : Function2<List<GetBookableUnitsQuery.Node?>?, ResponseWriter.ListItemWriter, Unit> {
    override fun invoke(value: List<GetBookableUnitsQuery.Node?>?, listItemWriter: ResponseWriter.ListItemWriter) {
        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
    }
}
