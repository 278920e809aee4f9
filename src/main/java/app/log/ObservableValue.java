/*
 * Broadcasts published values synchronously: publish runs each registered callback on the caller's
 * thread in registration order. observe hands out the listener set itself as the Observable. Each
 * registration returns a cancel handle that removes that callback.
 */
package app.log;

import java.util.LinkedHashSet;
import java.util.Set;

import functional.Callback;
import functional.Cancelable2;
import functional.Observable;

/**
 * Represents an object that can publish values.
 *
 */
public class ObservableValue<T> {

    /**
     * Represents a collection of listeners.
     *
     * @param <T> Type of the observable.
     */
    private static class ListenerSet<T> implements Observable<T> {

        private final Set<Callback<T, ? extends RuntimeException>> listeners;

        private ListenerSet() {
            // A LinkedHashSet keeps registration order and ignores a callback added twice, so that
            // callback runs once per publish and one cancel removes it.
            this.listeners = new LinkedHashSet<>();
        }

        private void dispatch(T value) {
            for (Callback<T, ? extends RuntimeException> l : this.listeners) {
                // An exception thrown by a listener propagates out of publish, and the listeners
                // after it are not called.
                l.invoke(value);
            }
        }

        private void unregister(Callback<T, ? extends RuntimeException> callback) {
            this.listeners.remove(callback);
        }

        @Override
        public Cancelable2 observe(
                Callback<T, ? extends RuntimeException> callback) {
            if (callback == null) {
                throw new IllegalArgumentException();
            }

            this.listeners.add(callback);

            return () -> unregister(callback);
        }
    }

    private final ListenerSet<T> listeners;

    public ObservableValue() {
        this.listeners = new ListenerSet<>();
    }

    public Observable<T> observe() {
        return this.listeners;
    }

    public void publish(T value) {
        this.listeners.dispatch(value);
    }
}
