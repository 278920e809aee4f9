package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BluetoothError
import com.dalronor.smartworkspace.app.utils.BluetoothErrorImpl
import org.koin.core.scope.Scope
import vd.a_2

object BluetoothErrorDefinition : Function2<Scope, a_2, BluetoothError> {
    /**
     * Wraps one scope-resolved dependency in BluetoothErrorImpl and exposes it only as the
     * BluetoothError interface.
     */
    override fun invoke(scope: Scope, parameters: a_2): BluetoothError =
        BluetoothErrorImpl(
            scope.get()
        )
}
