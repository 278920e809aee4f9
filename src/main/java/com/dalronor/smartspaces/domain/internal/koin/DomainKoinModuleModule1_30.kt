package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCaseImpl
import org.koin.core.scope.Scope
import vd.a_2

/**
 * DestroyBlueIdUseCaseImpl gets the same unqualified BlueIDSdkDataSource binding as the other
 * BlueID use cases here.
 */
internal object DomainKoinModuleModule1_30 : Function2<Scope, a_2, DestroyBlueIdUseCase> {
    override fun invoke(factory: Scope, it: a_2): DestroyBlueIdUseCase =
        DestroyBlueIdUseCaseImpl(factory.get(BlueIDSdkDataSource::class, null, null))
}
