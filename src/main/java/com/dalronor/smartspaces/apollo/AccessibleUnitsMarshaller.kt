/*
 * Writes each Node of an optional list as one object through an Apollo list item writer, using the
 * node's own marshaller; a null list writes nothing and a null node passes null to writeObject.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseWriter

internal object AccessibleUnitsMarshaller : Function2<List<GetIotDeviceDetailsQuery.Node?>?,
    ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(value_: List<GetIotDeviceDetailsQuery.Node?>?,
      listItemWriter: ResponseWriter.ListItemWriter) {
    value_?.forEach { value_1 ->
      listItemWriter.writeObject(value_1?.marshaller())
    }
  }
}
