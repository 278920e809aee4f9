/*
 * Supplies Koin with GetBlueIdSecureIdsUseCase, bound to the interface but built as
 * GetBlueIdSecureIdsUseCaseImpl over the default BlueIDSdkDataSource.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_27 : Function2<Scope, ParametersHolder, GetBlueIdSecureIdsUseCase> {
    /**
     * The null qualifier and null parameters ask Koin for the unnamed binding, with no call-time
     * arguments.
     */
    override fun invoke(single: Scope, it: ParametersHolder): GetBlueIdSecureIdsUseCase =
        GetBlueIdSecureIdsUseCaseImpl(single.get(BlueIDSdkDataSource::class, null, null))
}
