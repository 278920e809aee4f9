/*
 * Adapts the Data factory of GetBookableUnitsQuery to Apollo's ResponseFieldMapper, turning a
 * response reader into a Data object whose declared type allows null.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class GetBookableUnitsQueryDataMapper : ResponseFieldMapper<GetBookableUnitsQuery.Data?> {
    override fun map(responseReader: ResponseReader): GetBookableUnitsQuery.Data? =
        GetBookableUnitsQuery.Data.invoke(responseReader)
}
