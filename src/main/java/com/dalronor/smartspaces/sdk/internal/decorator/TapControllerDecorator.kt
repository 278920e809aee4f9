/*
 * Wraps a TapController so tap listeners survive replacement. Registration calls go to the held
 * instance. When swapping, listeners registered on the outgoing controller are moved onto the
 * incoming one.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.TapEventListener
import com.dalronor.smartspaces.sdk.internal.tap.TapControllerImpl
import org.koin.core.Koin

internal class TapControllerDecorator(first: TapController) : AbstractDecorator<TapController>(first), TapController {

    override fun registerTapEventListener(listener: TapEventListener) {
        instance().registerTapEventListener(listener)
    }

    // Moves the listeners from the replaced instance to the new one.
    override fun swap(other: TapController) {
        // The held controller must be a TapControllerImpl; any other type makes this cast throw
        // ClassCastException before anything is swapped.
        val impl = instance() as TapControllerImpl
        // Listeners are read from the outgoing controller before the swap, while it is still the
        // held instance.
        impl.listeners.let { editorListeners ->
            super.swap(other)
            editorListeners.forEach {
                // Listeners are registered on other directly rather than through instance(), so
                // they reach the new controller even while a posted swap is pending.
                other.registerTapEventListener(it)
                impl.unregisterTapEventListener(it)
            }
        }
    }

    override fun unregisterTapEventListener(listener: TapEventListener) {
        instance().unregisterTapEventListener(listener)
    }

    /**
     * Reaches the overridden swap above, so a Koin-driven swap also carries listeners over.
     */
    override fun swap(koin: Koin) {
        swap(koin.get<TapController>())
    }
}
