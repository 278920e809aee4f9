/*
 * Contract for listing root units as a single unpaged result.
 */
package com.dalronor.smartspaces.domain.unit.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.unit.DalronorUnit

interface GetRootUnitsUseCase {
    suspend fun execute(): Result<List<DalronorUnit.RootUnit>>
}
