/*
 * Wraps GetIotDeviceDetailsQuery.Property.invoke as a function object that builds one Property
 * from a ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object Node1PropertyReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.Property> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.Property =
      GetIotDeviceDetailsQuery.Property.invoke(reader)
}
