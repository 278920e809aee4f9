/*
 * Passes the unit id straight to ScheduleRepository.getBookingParameter and returns its Result
 * unchanged, adding no logic of its own.
 */
package com.dalronor.smartspaces.domain.schedule.internal

class GetBookableParametersUseCaseImpl(private val scheduleRepository: ScheduleRepository): GetBookableParametersUseCase {

    override suspend fun execute(unitId: String) = scheduleRepository.getBookingParameter(unitId)
}
