package com.dalronor.smartspaces.domain.internal.koin

import android.content.Context
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibrationImpl

internal object BleCalibrationDefinition : (yd.a_2, vd.a_2) -> BleCalibration {
    /**
     * Calibration is built through a factory that needs an Android Context from the scope.
     */
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        BleCalibrationImpl.build(scope.h(Context::class, null, null))
}
