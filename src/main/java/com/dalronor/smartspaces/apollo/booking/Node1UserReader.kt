/*
 * Builds a GetBookableUnitsQuery.User from a response reader by delegating to its factory.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.internal.ResponseReader

object Node1UserReader : Function1<ResponseReader, GetBookableUnitsQuery.User> {
    override fun invoke(reader: ResponseReader): GetBookableUnitsQuery.User =
        GetBookableUnitsQuery.User.invoke(reader)
}
