/*
 * Passes straight through to the repository's root-unit query, with no filtering or error
 * handling.
 */
package com.dalronor.smartspaces.domain.unit.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.unit.DalronorUnit

class GetRootUnitsUseCaseImpl(
    private val unitRepository: UnitRepository
) : GetRootUnitsUseCase {
    override suspend fun execute(): Result<List<DalronorUnit.RootUnit>> {
        return unitRepository.getRootUnits()
    }
}
