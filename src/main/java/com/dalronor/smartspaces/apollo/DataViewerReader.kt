/*
 * Wraps GetIotDeviceDetailsQuery.Viewer.invoke as a function object that builds one Viewer from a
 * ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object DataViewerReader : Function1<ResponseReader, GetIotDeviceDetailsQuery.Viewer> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.Viewer =
      GetIotDeviceDetailsQuery.Viewer.invoke(reader)
}
