/*
 * Creates a Handler bound to a caller-supplied LifecycleOwner by delegating to the
 * LifecycleHandlerFactory singleton. Because the owner is a required parameter, resolving a
 * Handler without passing one fails.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import com.dalronor.smartworkspace.app.utils.LifecycleHandlerFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HandlerDefinition : Function2<Scope, ParametersHolder, Handler> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): Handler {
        // The lifecycle owner is passed as the first definition parameter.
        val (owner: LifecycleOwner) = parameters
        // The factory is a single, while this definition is a factory, so each request builds a
        // new Handler from that one factory.
        return scope.get<LifecycleHandlerFactory>()
            .create(owner)
    }
}
