/*
 * Wraps GetIotDeviceDetailsQuery.AllowedPeriod2.invoke as a function object that builds one
 * AllowedPeriod2 from a ResponseReader.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsNumericAllowedPeriodReader : Function1<ResponseReader,
    GetIotDeviceDetailsQuery.AllowedPeriod2> {
  override fun invoke(reader: ResponseReader): GetIotDeviceDetailsQuery.AllowedPeriod2 =
      GetIotDeviceDetailsQuery.AllowedPeriod2.invoke(reader)
}
