package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCaseImpl
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository

internal object InitializeBlueIdUseCaseDefinition :
    (yd.a_2, vd.a_2) -> InitializeBlueIdUseCase {
    /**
     * Arguments are positional and must follow the constructor order: SDK data source, backend
     * data source, user repository, then the device-id posting use case.
     */
    override operator fun invoke(
        scope: yd.a_2,
        parameters: vd.a_2
    ) = InitializeBlueIdUseCaseImpl(
        scope.h(BlueIDSdkDataSource::class, null, null),
        scope.h(BlueIdBackendDataSource::class, null, null),
        scope.h(UserRepository::class, null, null),
        scope.h(PostBlueIdDeviceIdUseCase::class, null, null)
    )
}
