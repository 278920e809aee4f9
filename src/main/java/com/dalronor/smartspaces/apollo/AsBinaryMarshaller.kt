/*
 * Writes each AllowedPeriod1 of an optional list as one object through a list item writer. A null
 * list writes nothing, and elements are typed non-null, so each element's marshaller is called
 * directly.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseWriter

internal object AsBinaryMarshaller : Function2<List<GetIotDeviceDetailsQuery.AllowedPeriod1>?,
    ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(value_: List<GetIotDeviceDetailsQuery.AllowedPeriod1>?,
      listItemWriter: ResponseWriter.ListItemWriter) {
    value_?.forEach { value_1 ->
      listItemWriter.writeObject(value_1.marshaller())
    }
  }
}
