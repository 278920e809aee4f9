package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import org.koin.core.scope.Scope
import vd.a_2

/**
 * Builds IsBlueIdInitializedUseCase from the unqualified BlueIDSdkDataSource binding; Koin throws
 * if none is registered.
 */
internal object DomainKoinModuleModule1_26 : Function2<Scope, a_2, IsBlueIdInitializedUseCase> {
    override fun invoke(factory: Scope, it: a_2): IsBlueIdInitializedUseCase =
        IsBlueIdInitializedUseCase(factory.get(BlueIDSdkDataSource::class, null, null))
}
