/*
 * Supplies the core BluetoothError interface as a BluetoothErrorImpl built from one dependency
 * resolved by type, so callers depend only on the interface.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BluetoothError
import com.dalronor.smartworkspace.app.utils.BluetoothErrorImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object BluetoothErrorDefinition : Function2<Scope, ParametersHolder, BluetoothError> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BluetoothError =
        BluetoothErrorImpl(
            scope.get()
        )
}
