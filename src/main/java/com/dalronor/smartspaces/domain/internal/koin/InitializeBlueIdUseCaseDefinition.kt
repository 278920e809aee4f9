/*
 * Assembles the BlueID initialization use case from four scope lookups: the SDK data source, the
 * backend data source, the user repository and the use case that posts the device id.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCaseImpl
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository

internal object InitializeBlueIdUseCaseDefinition :
    (Scope, ParametersHolder) -> InitializeBlueIdUseCase {
    /**
     * Dependencies resolve in argument order, so a missing BlueIDSdkDataSource fails first; all
     * four are passed positionally, so this order must match the parameter list of
     * InitializeBlueIdUseCaseImpl.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) = InitializeBlueIdUseCaseImpl(
        scope.get(BlueIDSdkDataSource::class, null, null),
        scope.get(BlueIdBackendDataSource::class, null, null),
        scope.get(UserRepository::class, null, null),
        scope.get(PostBlueIdDeviceIdUseCase::class, null, null)
    )
}
