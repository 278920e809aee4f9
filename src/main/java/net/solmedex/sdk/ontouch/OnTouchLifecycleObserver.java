/*
 * Maps the observed lifecycle's start and stop events to the manager's APP_IN_FOREGROUND and
 * APP_IN_BACKGROUND events. The manager's foreground state drives how OnTouchReceiver picks
 * candidates.
 */
package net.solmedex.sdk.ontouch;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

public class OnTouchLifecycleObserver implements LifecycleObserver {
    private static final Logger LOG = LoggerFactory.getLogger(OnTouchLifecycleObserver.class);

    private Context appContext;

    public OnTouchLifecycleObserver(Context context)
    {
        // Only the application context is kept, so the observer holds no reference to the context
        // it was given.
        appContext = context.getApplicationContext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        AbstractOnTouchManager.getInstance(appContext).handleEvent(OnTouchManager.ManagerEvent.APP_IN_FOREGROUND);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        AbstractOnTouchManager.getInstance(appContext).handleEvent(OnTouchManager.ManagerEvent.APP_IN_BACKGROUND);
    }
}
