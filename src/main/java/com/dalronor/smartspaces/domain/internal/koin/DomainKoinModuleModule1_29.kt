package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCaseImpl
import org.koin.core.scope.Scope
import vd.a_2

/**
 * Builds a new GetBlueIdStatusUseCaseImpl on each invocation; only BlueIDSdkDataSource is looked
 * up from the scope.
 */
internal object DomainKoinModuleModule1_29 : Function2<Scope, a_2, GetBlueIdStatusUseCase> {
    override fun invoke(factory: Scope, it: a_2): GetBlueIdStatusUseCase =
        GetBlueIdStatusUseCaseImpl(factory.get(BlueIDSdkDataSource::class, null, null))
}
