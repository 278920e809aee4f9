/*
 * Hands out a token whose state changes once, from not cancelled to cancelled. Callbacks
 * registered before that are kept in registration order. cancel detaches them under the lock, then
 * runs each one outside it, either directly or on the scheduler that was current when it was
 * registered. Registering after cancellation runs the callback at once.
 */
package tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import functions.Action;

import async.Schedulers;

public class CancellationTokenSource {

    /**
     * Shared handle returned when there is nothing left to remove because the callback has already
     * run.
     */
    private static final CancellationRegistration NO_OP_REGISTRATION = CancellationTokenSource::noOp;

    private final TokenImpl state;

    public CancellationTokenSource() {

        this(false);
    }

    public CancellationTokenSource(boolean isCancelled) {

        this.state = new TokenImpl(isCancelled);
    }

    public CancellationToken getToken() {

        return state;
    }

    public void cancel() {

        cancel(null);
    }

    public void cancel(String message) {

        state.requestCancel(message);
    }

    private static void noOp() {

        // intentionally blank
    }

    private static class TokenImpl implements CancellationToken {
        private final Object lock;

        /**
         * message is written before the volatile cancelled, so a reader that sees cancelled as
         * true also sees the message.
         */
        private volatile String message;
        private volatile boolean cancelled;
        /**
         * Null until the first registration and again after cancellation; guarded by lock.
         */
        private Map<Action<? extends RuntimeException>, Scheduler> registrations;

        public TokenImpl(boolean isCancelled) {

            lock = new Object();
            registrations = null;
            cancelled = isCancelled;
        }

        /**
         * After cancellation the map is already detached, so closing a registration does nothing.
         */
        private void removeRegistration(Action<? extends RuntimeException> callback) {

            synchronized (lock) {

                if (cancelled) {

                    return;
                }

                if (registrations != null) {

                    registrations.remove(callback);
                }
            }
        }

        private static void invokeCallback(Action<? extends RuntimeException> callback) {

            callback.invoke();
        }

        /**
         * Callbacks run outside the lock, so a callback that calls back into this token never runs
         * while the lock is held. A second cancel returns without running anything.
         */
        private void requestCancel(String message) {

            Map<Action<? extends RuntimeException>, Scheduler> registrations;

            synchronized (lock) {

                if (cancelled) {

                    // cancel only once
                    return;
                }

                this.message =  message;
                cancelled = true;

                registrations = this.registrations;
                this.registrations = null;
            }

            if (registrations == null) {

                return;
            }

            for (Map.Entry<Action<? extends RuntimeException>, Scheduler> tuple : registrations.entrySet()) {

                Scheduler scope = tuple.getValue();
                Action<? extends RuntimeException> callback = tuple.getKey();

                // scope is null when scheduleOnContext was false or no scheduler was current; such
                // callbacks run on the cancelling thread.
                if (scope == null) {

                    callback.invoke();

                } else {

                    scope.execute(() -> invokeCallback(callback));
                }
            }
        }

        @Override
        public String getMessage() {

            if (!cancelled) {
                throw new IllegalStateException();
            }

            return message;
        }

        @Override
        public boolean isCancellationRequested() {

            return cancelled;
        }

        @Override
        public CancellationRegistration register(Action<? extends RuntimeException> callback) {

            return register(callback, true);
        }

        @Override
        public CancellationRegistration register(Action<? extends RuntimeException> callback, boolean scheduleOnContext) {

            if (callback == null) {

                throw new IllegalArgumentException();
            }

            Scheduler scope;

            if (scheduleOnContext) {

                scope = Schedulers.current();

            } else {

                scope = null;
            }

            boolean cancelled;

            synchronized (lock) {

                cancelled = this.cancelled;

                // A callback may be pending only once; registering the same one again throws
                // IllegalStateException.
                if (!cancelled) {

                    if (this.registrations == null) {

                        this.registrations = new LinkedHashMap<>(2);

                    } else if (this.registrations.containsKey(callback)) {

                        throw new IllegalStateException();
                    }

                    this.registrations.put(callback, scope);
                }
            }

            // If the token is already cancelled, the callback runs synchronously on the caller's
            // thread.
            if (cancelled) {

                callback.invoke();
                return NO_OP_REGISTRATION;
            }

            final TokenImpl self = this;

            return () -> self.removeRegistration(callback);
        }

        @Override
        public void throwIfCancellationRequested() {

            if (isCancellationRequested()) {

                throw new CancellationException(message);
            }
        }
    }
}
