/*
 * Wires a GetScheduleUseCaseImpl with both the ScheduleRepository and the UserRepository from the
 * Koin scope, exposed as a Function2 object that Koin can call as a definition.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCaseImpl
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetScheduleUseCaseSingle : Function2<Scope, ParametersHolder, GetScheduleUseCase> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetScheduleUseCase =
        GetScheduleUseCaseImpl(scope.get<ScheduleRepository>(), scope.get<UserRepository>())
}
