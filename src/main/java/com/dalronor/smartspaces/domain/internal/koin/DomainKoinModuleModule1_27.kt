package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCaseImpl
import org.koin.core.scope.Scope
import vd.a_2

/**
 * Returns the Impl typed as the interface; its only dependency is the unqualified
 * BlueIDSdkDataSource binding.
 */
internal object DomainKoinModuleModule1_27 : Function2<Scope, a_2, GetBlueIdSecureIdsUseCase> {
    override fun invoke(single: Scope, it: a_2): GetBlueIdSecureIdsUseCase =
        GetBlueIdSecureIdsUseCaseImpl(single.get(BlueIDSdkDataSource::class, null, null))
}
