/*
 * Builds and combines asynchronous tasks on top of Deferred, which handles completion and callback
 * dispatch. Some factories wrap values, exceptions or synchronous calls into tasks that have
 * already finished. Others, such as startOn, runAsyncOn and delayCancellable, hand work to a
 * Scheduler and complete a Deferred from there. asyncLoop chains iterations by resubmitting
 * itself, and repeat and forEachAsync feed it. snapshotContext, captureContext and restoreContext
 * carry the thread's current Flag and an optional async stack trace across threads, and each
 * captureContext here is paired with restoreContext in a finally block.
 */
package tasks;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.LogFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.log.Box;

import functions.Action;
import functions.Function;
import functions.Supplier;

import async.AsyncStackTrace;
import async.Flag;
import async.AbstractTask;
import async.Schedulers;

public class Async {

    /**
     * Fallback pool for runAsync: 4 core threads, up to 100, with extra threads stopping after
     * 1000 ms idle. A SynchronousQueue stores nothing, so every job needs a free or new thread.
     * With 100 busy, AbortPolicy throws RejectedExecutionException.
     */
    private static final Scheduler defaultScheduler = Schedulers.fromExecutor(
        new ThreadPoolExecutor(
            4,
            100,
            1000L, TimeUnit.MILLISECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadPoolExecutor.AbortPolicy()));

    private Async() {
    }

    /**
     * setValue sits outside the try, so an exception from completing the deferred is not reported
     * as the call's own failure.
     */
    private static <T> void completeFromCall(Supplier<T, ? extends Exception> call, Deferred<T> result) {

        T value;

        try {
            value = call.invoke();
        } catch (Exception e) {
            result.setError(e);
            return;
        }

        result.setValue(value);
    }

    @SuppressWarnings("unchecked")
    private static Task2<LoopControl> repeatStep(Function<Integer, Task2<LoopControl>, ? extends RuntimeException> taskFactory, Box<Integer> iBox, int count) {

        return taskFactory.invoke(iBox.value).map(gc -> countIteration(iBox, count, gc));
    }

    /**
     * When the shared iterator is exhausted this returns a finished Break, so an empty collection
     * ends the loop on its first step.
     */
    private static Task2<LoopControl> nextIteration(Iterator<?> it, Function<Object, Task2<LoopControl>, ? extends RuntimeException> action) {

        if (!it.hasNext()) {

            return fromValue(LoopControl.Break);
        }

        return (Task2<LoopControl>) action.invoke(it.next());
    }

    /**
     * Advances the shared index and forces Break once it reaches count. With count 3 the factory
     * sees 0, 1 and 2; after the third, nextIndex is 3 and the loop stops. A negative count still
     * runs index 0 once, because 1 is already at least count.
     */
    private static LoopControl countIteration(Box<Integer> iBox, int count, LoopControl gotoCommand) {

        int nextIndex = iBox.value + 1;
        iBox.value = nextIndex;

        if (nextIndex >= count) {

            return LoopControl.Break;
        }

        return gotoCommand;
    }

    /**
     * The factory runs on the current thread. If it throws, the deferred fails; otherwise the
     * task's outcome is forwarded later.
     */
    private static <T> void completeFromTask(Supplier<Task2<T>, RuntimeException> taskFactory, Deferred<T> deferred) {

        Task2<T> task;

        try {
            task = taskFactory.invoke();
        } catch (Exception e) {

            deferred.setError(e);
            return;
        }

        completeFromTask(task, deferred);
    }

    /**
     * get() on a failed outcome throws, so the first failure in list order stops the conversion.
     */
    private static <T> List<T> unwrapAll(List<? extends Outcome<? extends T>> ts) {

        List<T> result = new ArrayList<>(ts.size());

        for (Outcome<? extends T> t : ts) {

            result.add(t.get());
        }

        return result;
    }

    /**
     * Runs iterations one after another until one yields Break or fails. The first starts
     * synchronously on the caller's thread, and later ones go to the scheduler that was current at
     * the start. Every factory call runs under the Flag captured here.
     */
    public static Task2<Void> asyncLoop(Supplier<Task2<LoopControl>, RuntimeException> taskFactory) {

        final Scheduler scope = Schedulers.current();

        final Deferred<Void> result = new Deferred<>();

        final ContextSnapshot snapshot = Async.snapshotContext(0);

        new Runnable() {
            // A failed outcome fails the loop, and Continue or null resubmits this runnable. If
            // the scheduler refuses the resubmission, the loop fails with
            // RejectedExecutionException.
            private void step(Deferred<Void> deferred, Scheduler scheduler, Outcome<? extends LoopControl> gotoCommand) {

                LoopControl gc;

                try {
                    gc = gotoCommand.get();
                } catch (Exception e) {
                    
                    deferred.setError(e);
                    return;
                }

                if (gc == null || gc == LoopControl.Continue) {

                    if (!scheduler.execute(this)) {

                        deferred.setError(new RejectedExecutionException());
                    }

                } else {

                    deferred.setValue(null);
                }
            }

            @Override
            public void run() {

                Task2<LoopControl> task;

                // The captured context is installed only around the factory call, and finally
                // restores the thread's own Flag even when the factory throws.
                ContextRestore ctx = Async.captureContext(snapshot);
                try {
                    task = taskFactory.invoke();
                } catch (RuntimeException e) {
                    result.setError(e);
                    return;
                } finally {
                    Async.restoreContext(ctx);
                }

                Deferred<Void> deferred = result;

                // A null task from the factory ends the loop successfully, like Break.
                if (task == null) {

                    deferred.setValue(null);

                } else {

                    task.subscribe(gotoCommand -> step(deferred, scope, gotoCommand));
                }
            }
        }.run();

        return result.getTask();
    }

    /**
     * Makes the snapshot's Flag current and, when that Flag's value is Boolean.TRUE, attaches the
     * snapshot's trace. It returns the previous Flag and the attached frame so restoreContext can
     * undo both.
     */
    static ContextRestore captureContext(ContextSnapshot snapshot) {

        Flag previous = Flag.getCurrent();

        Flag flag = snapshot.getContext();

        AsyncStackTrace.Frame traceScope;

        Object traceOverridesValue = flag.getValue();

        if (Boolean.TRUE.equals(traceOverridesValue)) {

            traceScope = AsyncStackTrace.attach(snapshot.getTrace());

        } else {

            traceScope = null;
        }

        Flag.setCurrent(snapshot.getContext());

        return new ContextRestore(traceScope, previous);
    }

    static void restoreContext(ContextRestore saved) {

        AsyncStackTrace.Frame traceScope = saved.getTraceScope();

        if (traceScope != null) {

            AsyncStackTrace.restore(traceScope);
        }

        Flag.setCurrent(saved.getContext());
    }

    /**
     * taskFactory runs on scheduler, but callbacks of the returned task run on continueOn. If
     * scheduler refuses the job, the task fails at once.
     */
    public static <T> Task2<T> startOn(Scheduler scheduler, Scheduler continueOn, Supplier<Task2<T>, RuntimeException> taskFactory) {

        Deferred<T> deferred = new Deferred<>(continueOn);

        if (!scheduler.execute(() -> completeFromTask(taskFactory, deferred))) {

            deferred.setError(new RuntimeException("Couldn't schedule operation."));
        }

        return deferred.getTask();
    }

    public static <T> Task2<T> start(Scheduler scheduler, Supplier<Task2<T>, RuntimeException> taskFactory) {

        return startOn(scheduler, Schedulers.current(), taskFactory);
    }

    public static <T> Task2<List<T>> whenAllValues(List<? extends Task2<? extends T>> tasks) {

        return whenAll(tasks).map(Async::unwrapAll);
    }

    public static <T> Task2<List<T>> whenBothValues(Task2<? extends T> t1, Task2<? extends T> t2) {

        List<Task2<? extends T>> tasks = new ArrayList<>();

        tasks.add(t1);
        tasks.add(t2);

        return whenAllValues(tasks);
    }

    /**
     * Finishes when every task has finished and yields their outcomes in input order, with
     * failures kept as failed outcomes. An empty list yields an empty list at once.
     */
    public static <T> Task2<List<Outcome<? extends T>>> whenAll(List<? extends Task2<? extends T>> tasks) {

        if (tasks.size() == 0) {

            return fromValue(Collections.emptyList());
        }

        Deferred<List<Outcome<? extends T>>> deferred = new Deferred<>();

        // Keyed by input index and sorted, so tasks finishing in the order 2, 0, 1 still yield
        // outcomes in the order 0, 1, 2.
        Map<Integer, Outcome<? extends T>> results = new TreeMap<>();

        final int count = tasks.size();

        for (int i = 0; i < count; i++) {

            final int index = i;

            Task2<? extends T> task = tasks.get(i);

            task.subscribe(new Callback<T>() {

                @Override
                public void onResult(Outcome<? extends T> result) {

                    boolean complete;

                    // The put and the size check share one lock. When each task reports once, only
                    // the callback storing the last outcome sees the count reached.
                    synchronized (results) {

                        results.put(index, result);

                        complete = results.size() >= count;
                    }

                    if (complete) {

                        deferred.setValue(new ArrayList<>(results.values()));
                    }
                }
            });
        }

        return deferred.getTask();
    }

    public static Task2<Void> withExecutionContext(Task2<Void> task, Flag context) {

        return new AbstractTask<Void>() {

            @Override
            public Outcome<? extends Void> getResult() {

                return task.getResult();
            }

            @Override
            public void subscribe(Callback<? super Void> callback) {

                // The merged Flag is current only while the callback is registered, and finally
                // puts the previous one back.
                Flag previous = Flag.getCurrent();

                try {
                    Flag.setCurrent(previous.mergeWith(context));

                    task.subscribe(callback);
                } finally {

                    Flag.setCurrent(previous);
                }
            }
        };
    }

    /**
     * The snapshot is taken at creation with one frame cut, so the AsyncException from get()
     * carries the trace of where the failure was made.
     */
    public static <T> Outcome<T> failedResult(Exception error) {

        final ContextSnapshot snapshot = snapshotContext(1);

        return new Outcome<T>() {

            @Override
            public T get() {

                throw this.<RuntimeException>sneakyThrow(
                        new AsyncException(error, snapshot != null ? snapshot.getTrace() : null));
            }

            // rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {

                throw (E) thrown;
            }
        };
    }

    public static <T> Outcome<T> valueResult(T value) {

        return new Outcome<T>() {

            @Override
            public T get() {

                return value;
            }
        };
    }

    /**
     * subscribe calls the callback at once on the caller's thread rather than through a scheduler.
     * A null outcome is refused.
     */
    public static <T> Task2<T> fromResult(Outcome<? extends T> result) {

        if (result == null) {

            throw new IllegalArgumentException();
        }

        return new AbstractTask<T>() {

            @Override
            public Outcome<? extends T> getResult() {

                return result;
            }

            @Override
            public void subscribe(Callback<? super T> callback) {

                callback.onResult(result);
            }
        };
    }

    public static <T> Task2<T> fromException(Exception error) {

        if (error == null) {

            throw new IllegalArgumentException();
        }

        return fromResult(Async.<T>failedResult(error));
    }

    public static <T> Task2<T> fromValue(T value) {

        return fromResult(Async.<T>valueResult(value));
    }

    /**
     * Captures an async trace only when the current Flag's value is Boolean.TRUE. The +1 drops
     * this method's own frame, so a caller passing 1 drops its frame too.
     */
    static ContextSnapshot snapshotContext(int cutStackTraceFrames) {

        Flag flag = Flag.getCurrent();

        AsyncStackTrace st;

        Object traceOverridesValue = flag.getValue();

        if (Boolean.TRUE.equals(traceOverridesValue)) {

            st = AsyncStackTrace.capture(cutStackTraceFrames + 1);

        } else {

            st = null;
        }

        return new ContextSnapshot(st, flag);
    }

    public static Task2<Void> delay(long amountMillis) {

        return delayCancellable(amountMillis, null);
    }

    /**
     * trySetValue does not throw if the trigger is already complete. When the scheduler refuses
     * the timer, the task fails at once and the token is not applied.
     */
    public static Task2<Void> delayCancellable(long amountMillis, CancellationToken token) {

        Deferred<Void> trigger = new Deferred<>();

        if (!Schedulers.current().executeAfter(() -> completeVoid(trigger), amountMillis)) {

            trigger.trySetError(new RejectedExecutionException());
            return trigger.getTask();

        } else {

            return trigger.getTask().withCancellation(token, true);
        }
    }

    public static <T> Task2<T> runAsync(Supplier<T, ? extends Exception> operation) {

        return runAsyncOn(defaultScheduler, operation);
    }

    /**
     * operation runs on scheduler, but the Deferred belongs to the caller's current scheduler, so
     * callbacks run there.
     */
    public static <T> Task2<T> runAsyncOn(Scheduler scheduler, Supplier<T, ? extends Exception> operation) {

        Deferred<T> deferred = new Deferred<>();

        if (!scheduler.execute(() -> completeFromCall(operation, deferred))) {

            LogFacade.error("Async", "Couldn't enqueue async task. Failed task: " + deferred.getContext());
            deferred.setError(new RejectedExecutionException());
        }

        return deferred.getTask();
    }

    private static void completeVoid(Deferred<Void> trigger) {

        trigger.trySetValue(null);
    }

    public static Task2<Void> completedVoid() {

        return fromValue(null);
    }

    /**
     * action runs synchronously now, and the returned task has already finished with null or the
     * thrown exception.
     */
    public static <Void> Task2<Void> runActionAsync(Action<? extends Exception> action) {

        Objects.requireNonNull(action);

        try {

            action.invoke();
        } catch (Exception e) {

            return fromException(e);
        }

        return Async.fromValue(null);
    }

    public static <T> Task2<T> callAsync(Supplier<T, ? extends Exception> call) {

        Objects.requireNonNull(call);

        T value;

        try {

            value = call.invoke();
        } catch (Exception e) {

            return fromException(e);
        }

        return Async.fromValue(value);
    }

    /**
     * Unlike startOn, an exception from the factory reaches the caller instead of failing a task.
     */
    public static <T> Task2<T> unwrapTask(Supplier<Task2<T>, RuntimeException> taskFactory) {

        return taskFactory.invoke();
    }

    @SuppressWarnings("unchecked")
    public static Task2<Void> completedWithFlag(boolean value) {

        return (Task2<Void>) withExecutionContext(completedVoid(), new Flag.Builder().setValue(value).build());
    }

    /**
     * A count of 0 finishes without calling the factory. iBox carries the index across the
     * iterations of this one loop.
     */
    public static Task2<Void> repeat(int count, Function<Integer, Task2<LoopControl>, ? extends RuntimeException> taskFactory) {

        Box<Integer> iBox = new Box<>(0);

        if (count == 0) {

            return completedVoid();
        }

        return asyncLoop(() -> repeatStep(taskFactory, iBox, count));
    }

    @SuppressWarnings("unchecked")
    public static <T> Task2<Void> forEachAsync(Iterable<? extends T> collection,
            Function<T, Task2<LoopControl>, ? extends RuntimeException> action) {

        // Created once and shared, so each iteration takes the next element in order.
        Iterator<?> it = collection.iterator();

        return asyncLoop(() -> nextIteration(it, (Function<Object, Task2<LoopControl>, ? extends RuntimeException>) action));
    }

    /**
     * setResult throws if deferred already holds an outcome.
     */
    private static <T> void completeFromTask(Task2<T> task, Deferred<T> deferred) {

        task.subscribe(new Callback<T>() {

            @Override
            public void onResult(Outcome<? extends T> result) {

                deferred.setResult(result);
            }
        });
    }

    /**
     * Holds what captureContext replaced: the trace frame to detach, or null, and the Flag to
     * reinstate.
     */
    static class ContextRestore {

        private final AsyncStackTrace.Frame traceScope;

        private final Flag context;

        public ContextRestore(AsyncStackTrace.Frame traceScope, Flag context) {
            this.traceScope = traceScope;
            this.context = context;
        }

        public AsyncStackTrace.Frame getTraceScope() {
            return traceScope;
        }

        public Flag getContext() {
            return context;
        }
    }

    /**
     * Context carried to another thread: the Flag at capture and the trace, which is null when
     * tracing was off.
     */
    static class ContextSnapshot {

        private final AsyncStackTrace trace;

        private final Flag context;

        public ContextSnapshot(AsyncStackTrace trace, Flag context) {
            this.trace = trace;
            this.context = context;
        }

        public AsyncStackTrace getTrace() {
            return trace;
        }

        public Flag getContext() {
            return context;
        }
    }
}
