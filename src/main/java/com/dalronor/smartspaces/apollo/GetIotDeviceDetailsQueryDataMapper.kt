/*
 * Adapts the Data factory of GetIotDeviceDetailsQuery to Apollo's ResponseFieldMapper, so a
 * response reader can be turned into the query's Data object.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class GetIotDeviceDetailsQueryDataMapper : ResponseFieldMapper<GetIotDeviceDetailsQuery.Data?> {
    override fun map(responseReader: ResponseReader): GetIotDeviceDetailsQuery.Data? =
        GetIotDeviceDetailsQuery.Data.invoke(responseReader)
}
