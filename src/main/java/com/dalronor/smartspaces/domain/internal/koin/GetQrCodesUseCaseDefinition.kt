package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCase
import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCaseImpl
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository

/**
 * invoke returns GetQrCodesUseCaseImpl, a subtype of GetQrCodesUseCase, so it satisfies the
 * declared function type.
 */
internal object GetQrCodesUseCaseDefinition : (yd.a_2, vd.a_2) -> GetQrCodesUseCase {
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        GetQrCodesUseCaseImpl(
            scope.h(QrCodeRepository::class, null, null)
        )
}
