/*
 * Lets the response parser build GetUserQuery.Data by forwarding its reader to Data.invoke, which
 * reads the viewer fields.
 */
package com.dalronor.smartspaces.apollo.user

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.dalronor.smartspaces.apollo.user.GetUserQuery.Data

class GetUserQueryResponseFieldMapper : ResponseFieldMapper<Data> {
  override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
}
