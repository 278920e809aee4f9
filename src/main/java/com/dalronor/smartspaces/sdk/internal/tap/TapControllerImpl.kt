/*
 * Turns a magnetometer tap into a tap event. A tap is ignored while no listener is registered.
 * Otherwise it cancels the chain of any earlier tap still waiting and creates a fresh Cancellation
 * shared by both steps. It builds AwaitAllReady, whose continuation builds and starts
 * AwaitClosestUnit for any actuator. A non-null unit goes to every listener on the thread that
 * delivers AwaitClosestUnit's result, and a null result is dropped silently.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.TapEventListener
import com.dalronor.smartspaces.sdk.internal.OnMagnetoTap
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.TapParams
import com.dalronor.util.koin.DalronorKoinComponent
import org.koin.core.parameter.parametersOf
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A magnetometer tap, while someone listens: once the session, the units and the scanner are
 * ready (AwaitAllReady), the closest unit in reach (AwaitClosestUnit) goes to every listener.
 */
internal class TapControllerImpl : TapController, OnMagnetoTap, DalronorKoinComponent {

    /**
     * A copy-on-write set ignores duplicate registrations, and forEach works on a snapshot, so
     * listeners may (un)register from other threads while a result is delivered.
     */
    internal val listeners: MutableSet<TapEventListener> = CopyOnWriteArraySet()

    /**
     * Written on the sensor callback's thread and read on the next tap, so the latest chain is
     * always the one cancelled.
     */
    @Volatile
    private var pending: Cancellation? = null

    override fun registerTapEventListener(registree: TapEventListener) {
        listeners.add(registree)
    }

    override fun unregisterTapEventListener(registree: TapEventListener) {
        listeners.remove(registree)
    }

    override fun onMagnetoTap(tap: TapParams) {
        // With nobody listening, no scan or backend wait is started at all.
        if (listeners.isEmpty()) return
        Timber.d("tap %s", tap)
        // a new tap replaces one still waiting
        pending?.cancel()
        val cancellation = Cancellation().also { pending = it }
        val units: ObservableData<Response<List<BeUnit>, Void>> = getKoin().get()
        getKoin().get<AwaitAllReady> {
            parametersOf(cancellation, units, {
                getKoin().get<AwaitClosestUnit> {
                    // An empty actuator id lets AwaitClosestUnit accept a scan from any unit.
                    parametersOf("", cancellation, { unit: IotUnit? ->
                        if (unit != null) listeners.forEach { it.onTapEvent(unit) }
                    })
                }.start()
            })
        }.start()
    }
}
