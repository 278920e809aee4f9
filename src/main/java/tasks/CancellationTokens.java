/*
 * Supplies a token that never cancels, plus ways to derive tokens. combine counts as cancelled as
 * soon as any source token is. cancelAfter and withTimeout add a timer that cancels with the
 * message "timeout". A callback registered through combine runs at most once, however many source
 * tokens cancel.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import functions.Action;

import app.log.Box;

import async.Schedulers;

public class CancellationTokens {

    /**
     * Never cancelled; register stores no callback and returns one shared no-op registration.
     */
    public static final CancellationToken NONE = new CancellationToken() {

        private final CancellationRegistration registration = () -> noOp();

        private static void noOp() {

            // intentionally blank
        }

        @Override
        public String getMessage() {

            throw new IllegalStateException();
        }

        @Override
        public boolean isCancellationRequested() {

            return false;
        }

        @Override
        public CancellationRegistration register(Action<? extends RuntimeException> callback) {

            return registration;
        }

        @Override
        public CancellationRegistration register(Action<? extends RuntimeException> callback, boolean scheduleOnContext) {

            return registration;
        }

        @Override
        public void throwIfCancellationRequested() {

            // intentionally blank
        }
    };

    public static CancellationToken combine(final CancellationToken... tokens) {

        return new CancellationToken() {

            // Checking and setting the Box under its lock lets only the first caller run the
            // callback, which then runs outside the lock.
            private static void invokeOnce(Box<Boolean> flag, Action<? extends RuntimeException> callback) {

                synchronized (flag) {

                    if (flag.value) {

                        return;
                    }

                    flag.value = true;
                }

                callback.invoke();
            }

            private static void closeAll(Iterable<CancellationRegistration> items) {

                for (CancellationRegistration item : items) {

                    item.close();
                }
            }

            // Takes the message from the first cancelled token in argument order. If none is
            // cancelled, or there are no tokens, it throws IllegalStateException.
            @Override
            public String getMessage() {

                for (CancellationToken token : tokens) {

                    if (token.isCancellationRequested()) {

                        return token.getMessage();
                    }
                }

                throw new IllegalStateException();
            }

            @Override
            public boolean isCancellationRequested() {

                for (CancellationToken token : tokens) {

                    if (token.isCancellationRequested()) {

                        return true;
                    }
                }

                return false;
            }

            @Override
            public CancellationRegistration register(Action<? extends RuntimeException> callback) {

                return register(callback, true);
            }

            // Registers one once-only wrapper on each token; the returned handle closes all of
            // them.
            @Override
            public CancellationRegistration register(Action<? extends RuntimeException> callback, boolean scheduleOnContext) {

                Box<Boolean> flag = new Box<>(false);

                Action<? extends RuntimeException> onceCallback = () -> invokeOnce(flag, callback);

                List<CancellationRegistration> registrations = new ArrayList<>(tokens.length);

                for (CancellationToken token : tokens) {

                    registrations.add(token.register(onceCallback, scheduleOnContext));
                }

                return () -> closeAll(registrations);
            }

            @Override
            public void throwIfCancellationRequested() {

                for (CancellationToken token : tokens) {

                    token.throwIfCancellationRequested();
                }
            }
        };
    }

    /**
     * The timer runs on the current scheduler. If the scheduler refuses it, this throws instead of
     * returning a token.
     */
    public static CancellationToken cancelAfter(int millis) {

        CancellationTokenSource tokenSource = new CancellationTokenSource();

        if (!Schedulers.current().executeAfter(() -> requestTimeout(tokenSource), millis)) {

            throw new RejectedExecutionException();
        }

        return tokenSource.getToken();
    }

    private static void requestTimeout(CancellationTokenSource tokenSource) {

        tokenSource.cancel("timeout");
    }

    public static CancellationToken withTimeout(CancellationToken token, int millis) {

        // Zero is accepted; a negative value is refused before any timer is scheduled.
        if (millis < 0) {

            throw new IllegalArgumentException();
        }

        return combine(token, cancelAfter(millis));
    }
}
