package async;

import com.zallevo.mobile.concurrent.AsyncException;

import java.util.concurrent.CancellationException;

import app.log.LogFacade;
import functions.Action;
import functions.Function;
import functions.Supplier;
import tasks.Async;
import tasks.Callback;
import tasks.CancellationRegistration;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.Deferred;
import tasks.Outcome;
import tasks.Scheduler;
import tasks.Task2;

/**
 * The combinators of every Task2, built on getResult() and subscribe(Callback). Each combinator
 * completes a new task whose callbacks run on the scheduler current where the combinator was
 * called (or inline on a thread that has none). A handler that throws fails the new task.
 */
public abstract class AbstractTask<T> implements Task2<T> {

    private static final String TAG = "AbstractTask";

    /**
     * Used where the calling thread has no scheduler: runs the callback at once.
     */
    private static final Scheduler INLINE = new Scheduler() {

        @Override
        public boolean execute(Runnable task) {
            task.run();
            return true;
        }

        @Override
        public boolean executeAfter(Runnable task, long amountMillis) {
            return false;
        }
    };

    private interface Continuation<T, R> {

        void run(Outcome<? extends T> outcome, Deferred<R> next) throws Exception;
    }

    @Override
    public abstract Outcome<? extends T> getResult();

    @Override
    public abstract void subscribe(Callback<? super T> callback);

    private <R> Task2<R> continueWith(Continuation<T, R> continuation) {

        Scheduler scheduler = Schedulers.current();
        Deferred<R> next = new Deferred<>(scheduler != null ? scheduler : INLINE);

        subscribe(outcome -> {
            try {
                continuation.run(outcome, next);
            } catch (Exception e) {
                next.trySetError(e);
            }
        });

        return next.getTask();
    }

    /**
     * Passes a failed outcome on to next unchanged and returns true; returns false on success.
     */
    @SuppressWarnings("unchecked")
    private static <R> boolean forwardFailure(Outcome<?> outcome, Deferred<R> next) {

        try {
            outcome.get();
            return false;
        } catch (Exception e) {
            next.setResult((Outcome<? extends R>) outcome);
            return true;
        }
    }

    private static <R> void forward(Task2<R> task, Deferred<R> next) {

        task.subscribe(next::trySetResult);
    }

    private static AsyncException asAsyncException(Exception e) {

        return e instanceof AsyncException ? (AsyncException) e : new AsyncException(e, null);
    }

    /**
     * Runs only on success; a failure passes on unchanged.
     */
    @Override
    public <TNext> Task2<TNext> map(Function<? super T, TNext, ? extends Exception> mapping) {

        return continueWith((outcome, next) -> {
            if (!forwardFailure(outcome, next)) {
                next.setValue(mapping.invoke(outcome.get()));
            }
        });
    }

    @Override
    public <TNext> Task2<TNext> flatMap(Function<? super T, Task2<TNext>, ? extends Exception> mapping) {

        return continueWith((outcome, next) -> {
            if (!forwardFailure(outcome, next)) {
                forward(mapping.invoke(outcome.get()), next);
            }
        });
    }

    /**
     * Runs however the task ended.
     */
    @Override
    public <TNext> Task2<TNext> flatMapResult(Function<Outcome<? extends T>, Task2<TNext>, ? extends Exception> mapping) {

        return continueWith((outcome, next) -> forward(mapping.invoke(outcome), next));
    }

    @Override
    public <TNext> Task2<TNext> mapResult(Function<Outcome<? extends T>, TNext, ? extends Exception> mapping) {

        return continueWith((outcome, next) -> next.setValue(mapping.invoke(outcome)));
    }

    /**
     * Fire and forget: nobody waits for the outcome any more, and a failure is only logged. The
     * task itself keeps running; nothing is cancelled.
     */
    @Override
    public void dispose() {

        subscribe(outcome -> {
            try {
                outcome.get();
            } catch (Exception e) {
                LogFacade.debugWithThrowable(TAG, "A disposed task failed.", e);
            }
        });
    }

    @Override
    public <TConvert> Task2<TConvert> withValue(TConvert value) {

        return map(ignored -> value);
    }

    @Override
    public Task2<Void> toVoid() {

        return withValue(null);
    }

    /**
     * An asynchronous finally: the action's task runs however this task ended. The outcome is
     * kept, unless the action's task fails, which fails the result.
     */
    @Override
    public Task2<T> ensure(Supplier<Task2<Void>, ? extends Exception> action) {

        return continueWith((outcome, next) -> action.invoke().subscribe(done -> {
            if (!forwardFailure(done, next)) {
                next.setResult(outcome);
            }
        }));
    }

    /**
     * Runs the action when the task ends, on success and on failure alike. The outcome is kept,
     * unless the action throws, which fails the result.
     */
    @Override
    public Task2<T> onCompletion(Action<? extends Exception> action) {

        return continueWith((outcome, next) -> {
            action.invoke();
            next.setResult(outcome);
        });
    }

    /**
     * Fails with a CancellationException carrying the token's message once the token is
     * cancelled, unless the task completed first. With checkBefore, a token that is already
     * cancelled fails the result at once.
     */
    @Override
    public Task2<T> withCancellation(CancellationToken cancellationToken, boolean checkBefore) {

        if (cancellationToken == null || cancellationToken == CancellationTokens.NONE) {
            return this;
        }

        if (checkBefore && cancellationToken.isCancellationRequested()) {
            return Async.fromException(new CancellationException(cancellationToken.getMessage()));
        }

        Scheduler scheduler = Schedulers.current();
        Deferred<T> next = new Deferred<>(scheduler != null ? scheduler : INLINE);

        CancellationRegistration registration = cancellationToken.register(
                () -> next.trySetError(new CancellationException(cancellationToken.getMessage())));

        subscribe(outcome -> {
            registration.close();
            next.trySetResult(outcome);
        });

        return next.getTask();
    }

    /**
     * Replaces a failure with the task that the handler makes of it.
     */
    @Override
    public Task2<T> catchAsync(Function<AsyncException, Task2<T>, RuntimeException> catchWith) {

        return continueWith((outcome, next) -> {
            T value;
            try {
                value = outcome.get();
            } catch (Exception e) {
                forward(catchWith.invoke(asAsyncException(e)), next);
                return;
            }
            next.setValue(value);
        });
    }

    @Override
    public Task2<T> recoverValue(Function<AsyncException, T, ? extends Exception> handler) {

        return continueWith((outcome, next) -> {
            T value;
            try {
                value = outcome.get();
            } catch (Exception e) {
                value = handler.invoke(asAsyncException(e));
            }
            next.setValue(value);
        });
    }
}
