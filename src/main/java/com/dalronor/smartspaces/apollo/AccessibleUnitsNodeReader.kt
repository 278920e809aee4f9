/*
 * Wraps GetIotDeviceDetailsQuery.Node.invoke as a function object that builds one Node from a
 * ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object AccessibleUnitsNodeReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.Node> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.Node =
      GetIotDeviceDetailsQuery.Node.invoke(reader)
}
