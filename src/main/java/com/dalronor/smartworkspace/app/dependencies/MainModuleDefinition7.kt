/*
 * Koin definition that builds a BluetoothEnabledLiveData from the scope's Context; the Context
 * must be registered, and each invocation creates a new instance.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.content.Context
import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition7 : (Scope, ParametersHolder) -> BluetoothEnabledLiveData {

    override fun invoke(scope: Scope, params: ParametersHolder): BluetoothEnabledLiveData {
        return BluetoothEnabledLiveData(scope.get<Context>())
    }
}
