/*
 * Implementers resolve dependencies from Kointainer's current instance and, by default, ignore its
 * replacement.
 */
package com.dalronor.util.koin

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface DalronorKoinComponent : KoinComponent, Kointainer.Listener {
    override fun getKoin(): Koin = Kointainer.koin
    override fun onKoinChanged(koin: Koin) = Unit
}
