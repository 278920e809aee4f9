/*
 * Lets a producer complete a task once with a value, failure or ready outcome, while consumers get
 * the task itself. The outcome is stored in SettableTask under a lock. Callbacks registered before
 * or after completion are dispatched through the scheduler given at construction, under the Flag
 * and trace captured when the Deferred was created. The set methods throw IllegalStateException on
 * a second completion; the try methods return false.
 */
package tasks;

import async.AsyncStackTrace;
import async.AbstractTask;
import async.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class Deferred<T> {

    private final SettableTask<T> task;

    public Deferred() {
        // Binds to the caller's current scheduler, and SettableTask throws if there is none.
        this(Schedulers.current());
    }

    public Deferred(Scheduler scheduler) {
        task = new SettableTask<>(scheduler);
    }

    private boolean completeWith(Outcome<? extends T> result, boolean throwOnError) {

        if (!task.complete(result)) {

            if (throwOnError) {

                throw new IllegalStateException();
            }

            return false;
        }

        return true;
    }

    /**
     * The failure is built under the creator's captured context, so the AsyncException trace is
     * taken with that Flag and trace in place.
     */
    private boolean completeWithError(Exception error, boolean throwOnError) {

        Async.ContextRestore ctx = Async.captureContext(task.snapshot);

        Outcome<? extends T> result;
        try {
            result = Async.failedResult(error);
        } finally {
            Async.restoreContext(ctx);
        }

        return completeWith(result, throwOnError);
    }

    private boolean completeWithValue(T value, boolean throwOnError) {

        return completeWith(Async.valueResult(value), throwOnError);
    }

    public AsyncStackTrace getContext() {

        return task.snapshot.getTrace();
    }

    public Task2<T> getTask() {

        return task;
    }

    public boolean isCompleted() {

        return task.result != null;
    }

    public void setResult(Outcome<? extends T> result) {

        completeWith(result, true);
    }

    public void setError(Exception error) {

        completeWithError(error, true);
    }

    public void setValue(T value) {

        completeWithValue(value, true);
    }

    /**
     * Bypasses completeWith, so a second completion returns false, but a null outcome still throws
     * IllegalArgumentException.
     */
    public boolean trySetResult(Outcome<? extends T> result) {

        return task.complete(result);
    }

    public boolean trySetError(Exception error) {

        return completeWithError(error, false);
    }

    public boolean trySetValue(T value) {

        return completeWithValue(value, false);
    }

    private static class SettableTask<T> extends AbstractTask<T> {

        private final Object lock;
        private final Async.ContextSnapshot snapshot;
        private final Scheduler scheduler;
        /**
         * A non-null value marks completion; it is set once and never cleared.
         */
        private Outcome<? extends T> result;

        /**
         * Holds the first subscriber without allocating a list; later subscribers go to callbacks.
         */
        private Callback<? super T> singleCallback;

        private List<Callback<? super T>> callbacks;

        public SettableTask(Scheduler scheduler) {

            lock = new Object();
            result = null;
            singleCallback = null;

            if (scheduler == null) {
                throw new RuntimeException("No scheduler provided. Are you calling from the right thread?");
            }

            this.scheduler = scheduler;
            // A cut of 1 drops the constructor's frame from the creation trace.
            snapshot = Async.snapshotContext(1);
        }

        private void invokeCallback(Callback<? super T> callback) {

            Async.ContextRestore ctx = Async.captureContext(snapshot);

            try {
                callback.onResult(result);
            } finally {
                Async.restoreContext(ctx);
            }
        }

        /**
         * Decides under the lock whether to queue or dispatch, then dispatches outside it. A
         * subscriber that arrives after completion still goes through the scheduler rather than
         * being called inline.
         */
        private void addCallback(Callback<? super T> callback) {

            boolean shouldExecute = false;

            synchronized (lock) {

                if (result != null) {

                    shouldExecute = true;

                } else {

                    if (singleCallback == null) {
                        singleCallback = callback;
                    } else {
                        if (callbacks == null) {
                            callbacks = new ArrayList<>();
                        }

                        callbacks.add(callback);
                    }
                }
            }

            if (shouldExecute) {

                dispatchCallback(callback);
            }
        }

        private void dispatchCallback(Callback<? super T> callback) {

            scheduler.execute(() -> invokeCallback(callback));
        }

        /**
         * Only the first non-null outcome is stored. Waiting callbacks are dispatched
         * singleCallback first, then the rest in subscription order, and are then released.
         */
        private boolean complete(Outcome<? extends T> result) {

            if (result == null) {
                throw new IllegalArgumentException();
            }

            synchronized (lock) {

                if (this.result != null) {
                    return false;
                }

                this.result = result;
            }

            if (singleCallback != null) {

                dispatchCallback(singleCallback);
                singleCallback = null;
            }

            if (callbacks != null) {

                for (Callback<? super T> callback : callbacks) {

                    dispatchCallback(callback);
                }

                callbacks = null;
            }

            return true;
        }

        @Override
        public Outcome<? extends T> getResult() {

            return result;
        }

        @Override
        public void subscribe(Callback<? super T> callback) {

            addCallback(callback);
        }
    }
}
