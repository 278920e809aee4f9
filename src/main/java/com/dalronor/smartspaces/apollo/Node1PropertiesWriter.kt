/*
 * Writes each Property in a list as one object item through that property's own marshaller, and
 * writes nothing for a null list.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseWriter

object Node1PropertiesWriter : Function2<List<GetIotDeviceDetailsQuery.Property>?, ResponseWriter.ListItemWriter, Unit> {
    override fun invoke(value: List<GetIotDeviceDetailsQuery.Property>?, listItemWriter: ResponseWriter.ListItemWriter) {
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
    }
}
