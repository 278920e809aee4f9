/*
 * Wires GetQrCodesUseCaseImpl to the QrCodeRepository resolved from the Koin scope, drawing
 * nothing from the call's parameters.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCase
import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCaseImpl
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository

internal object GetQrCodesUseCaseDefinition : (Scope, ParametersHolder) -> GetQrCodesUseCase {
    /**
     * The repository lookup runs each time Koin invokes this factory, so a missing
     * QrCodeRepository shows up at that moment, not when the definition is declared.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        GetQrCodesUseCaseImpl(
            scope.get(QrCodeRepository::class, null, null)
        )
}
