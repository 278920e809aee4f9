/*
 * Supplies the BleCalibration definition by building BleCalibrationImpl from the Android Context
 * held in the Koin scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import android.content.Context
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibrationImpl

internal object BleCalibrationDefinition : (Scope, ParametersHolder) -> BleCalibration {
    /**
     * The Context lookup has no qualifier and no parameters, so Koin raises its resolution error
     * if no unqualified Context is registered.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        BleCalibrationImpl.build(scope.get(Context::class, null, null))
}
