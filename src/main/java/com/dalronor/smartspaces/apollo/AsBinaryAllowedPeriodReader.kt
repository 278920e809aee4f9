/*
 * Wraps GetIotDeviceDetailsQuery.AllowedPeriod1.invoke as a function object that builds one
 * AllowedPeriod1 from a ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsBinaryAllowedPeriodReader : Function1<ResponseReader,
    GetIotDeviceDetailsQuery.AllowedPeriod1> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.AllowedPeriod1 =
      GetIotDeviceDetailsQuery.AllowedPeriod1.invoke(reader)
}
