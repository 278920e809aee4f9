/*
 * Pins down how Task2 and Async behave on Robolectric's main Looper, and provides the await and
 * failure helpers that other tests import. await subscribes, then runs the main Looper and sleeps
 * 5 ms per round for up to 400 rounds. It fails the test if no outcome has arrived by then.
 * failure turns a failed task into its root cause and throws an AssertionError for a task that
 * succeeded. The tests cover onCompletion, mapping and recovery, dispose, cancellation and
 * timeouts, whenAll, loops and which thread continuations run on.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallevo.mobile.concurrent.AsyncException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import async.Schedulers;

/**
 * The rules of Task2 that the BLE transport, the REST client and the lock SDK rest on, on the main
 * Looper as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskRulesTest {

    /** Idles the main Looper until the task has ended, and returns its outcome. */
    public static <T> Outcome<? extends T> await(Task2<T> task) {
        // Atomic, so an outcome set on another thread is seen by this polling loop.
        AtomicReference<Outcome<? extends T>> result = new AtomicReference<>();
        task.subscribe(result::set);
        for (int i = 0; i < 400 && result.get() == null; i++) {
            // idle runs only what is due now and does not move the Looper's clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (result.get() == null) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (result.get() == null) fail("task did not end");
        return result.get();
    }

    public static Exception failure(Task2<?> task) {
        try {
            await(task).get();
        } catch (Exception e) {
            // get throws an AsyncException that wraps the failure; the tests compare its root
            // cause by identity.
            return ((AsyncException) e).getRootCause();
        }
        // Reached only when the task succeeded.
        throw new AssertionError("task did not fail");
    }

    @Test
    public void onCompletionRunsHoweverTheTaskEndsKeepsTheOutcomeAndFailsWithWhatTheActionThrows() {
        AtomicInteger runs = new AtomicInteger();
        Deferred<Integer> ok = new Deferred<>();
        // onCompletion is attached before setValue, and the value 5 passes through unchanged.
        Task2<Integer> okTask = ok.getTask().onCompletion(runs::incrementAndGet);
        ok.setValue(5);
        assertEquals(5, (int) await(okTask).get());

        IOException error = new IOException("lost");
        assertSame(error, failure(Async.<Integer>fromException(error).onCompletion(runs::incrementAndGet)));
        // Two runs: one for the success and one for the failure.
        assertEquals(2, runs.get());

        IllegalStateException thrown = new IllegalStateException();
        // An exception thrown by the completion action replaces the successful outcome.
        assertSame(thrown, failure(Async.fromValue(1).onCompletion(() -> {
            throw thrown;
        })));
    }

    @Test
    public void mapRunsOnSuccessOnlyResultMappersAlwaysAndHandlersSeeTheRootCause() {
        AtomicInteger mapped = new AtomicInteger();
        IOException error = new IOException("lost");
        Task2<Integer> failed = Async.fromException(error);

        // On a failed task, map and flatMap skip their function, so mapped stays 0 and the
        // original error comes through.
        assertSame(error, failure(failed.map(v -> mapped.incrementAndGet())));
        assertSame(error, failure(failed.flatMap(v -> Async.fromValue(mapped.incrementAndGet()))));
        assertEquals(0, mapped.get());
        // mapResult runs for failures too, and turns this one into a value.
        assertEquals("failed", await(failed.mapResult(r -> "failed")).get());
        // recoverValue gets the wrapper, so the callback compares its root cause with error to
        // return 7.
        assertEquals(7, (int) await(failed.recoverValue(e -> e.getRootCause() == error ? 7 : 0)).get());
        assertEquals(8, (int) await(failed.catchAsync(e -> Async.fromValue(8))).get());

        IllegalArgumentException bad = new IllegalArgumentException();
        assertSame(bad, failure(Async.fromValue(1).map(v -> {
            throw bad;
        })));
        // 1 maps to 2, then flatMap turns it into the string "2".
        assertEquals("2", await(Async.fromValue(1).map(v -> v + 1).flatMap(v -> Async.fromValue("" + v))).get());
    }

    @Test
    public void disposeDoesNotCancel() {
        AtomicInteger ended = new AtomicInteger();
        Task2<Void> timer = Async.delay(20).onCompletion(ended::incrementAndGet);
        // dispose drops the handle but the timer still fires, so the completion action runs once
        // within the 60 ms wait.
        timer.dispose();
        await(Async.delay(60));
        assertEquals(1, ended.get());
    }

    @Test
    public void cancellationAndTimeoutsFailWithCancellationException() {
        CancellationTokenSource source = new CancellationTokenSource();
        Deferred<String> pending = new Deferred<>();
        // Cancelling the token ends the wrapping task with a CancellationException that carries
        // the reason, while the Deferred itself stays pending.
        Task2<String> cancellable = pending.getTask().withCancellation(source.getToken(), true);
        source.cancel("stop");
        Exception e = failure(cancellable);
        assertTrue(e instanceof CancellationException);
        assertEquals("stop", e.getMessage());
        // The late value comes after the wrapper has failed; the test needs only that setValue
        // does not throw.
        pending.setValue("late");

        // The token is already cancelled, so even a task that has already completed fails once
        // wrapped.
        assertTrue(failure(Async.fromValue(1).withCancellation(source.getToken(), true)) instanceof CancellationException);

        long start = System.currentTimeMillis();
        // A token that cancels itself after 30 ms with the message "timeout"; the 10 s delay must
        // fail well within the 5 s bound.
        CancellationToken timeout = CancellationTokens.withTimeout(CancellationTokens.NONE, 30);
        e = failure(Async.delayCancellable(10_000, timeout));
        assertEquals("timeout", e.getMessage());
        assertTrue(System.currentTimeMillis() - start < 5_000);

        // A fresh token that is never cancelled lets the value through.
        assertEquals("done", await(Async.fromValue("done").withCancellation(new CancellationTokenSource().getToken(), true)).get());
    }

    @Test
    public void whenAllKeepsInputOrderAndFailuresAndLoopsRunToBreak() {
        Deferred<Integer> slow = new Deferred<>();
        IOException error = new IOException();
        Task2<List<Outcome<? extends Integer>>> all =
                Async.whenAll(Arrays.asList(slow.getTask(), Async.fromValue(2), Async.<Integer>fromException(error)));
        slow.setValue(1);
        List<Outcome<? extends Integer>> outcomes = await(all).get();
        assertEquals(1, (int) outcomes.get(0).get());
        assertEquals(2, (int) outcomes.get(1).get());
        assertSame(error, failure(Async.fromResult(outcomes.get(2))));
        // whenAllValues, by contrast, fails with the input's error.
        assertSame(error, failure(Async.whenAllValues(Arrays.asList(Async.fromValue(1), Async.<Integer>fromException(error)))));

        List<Integer> seen = new ArrayList<>();
        await(Async.asyncLoop(() -> {
            seen.add(seen.size());
            // Each round adds the current size, then asks to continue while the size is below 3.
            // Sizes 1 and 2 continue and size 3 breaks, which gives 0, 1, 2.
            return Async.delay(1).withValue(seen.size() < 3 ? LoopControl.Continue : LoopControl.Break);
        }));
        assertEquals(Arrays.asList(0, 1, 2), seen);

        List<Integer> indices = new ArrayList<>();
        // repeat passes the indices 0 to 2 for a count of 3, even though every round asks to
        // continue.
        await(Async.repeat(3, i -> {
            indices.add(i);
            return Async.fromValue(LoopControl.Continue);
        }));
        assertEquals(Arrays.asList(0, 1, 2), indices);

        // A failed iteration task ends the loop with that error.
        assertSame(error, failure(Async.asyncLoop(() -> Async.fromException(error))));
        // a factory that throws on a later iteration, run from the scheduler, fails the loop
        IllegalStateException thrown = new IllegalStateException("second");
        AtomicInteger runs = new AtomicInteger();
        assertSame(thrown, failure(Async.asyncLoop(() -> {
            // runs counts the rounds, so the first round succeeds and the throw happens only on
            // the second.
            if (runs.incrementAndGet() > 1) throw thrown;
            return Async.fromValue(LoopControl.Continue);
        })));
    }

    @Test
    public void continuationsRunOnTheSubscribersLooper() {
        Thread main = Thread.currentThread();
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        // The main thread, which subscribes in await, has a current scheduler.
        assertTrue(Schedulers.current() != null);

        AtomicReference<Thread> workedOn = new AtomicReference<>();
        AtomicReference<Thread> continuedOn = new AtomicReference<>();
        Task2<String> task = Async.runAsync(() -> {
            workedOn.set(Thread.currentThread());
            return "x";
        }).map(v -> {
            continuedOn.set(Thread.currentThread());
            return v;
        });
        assertEquals("x", await(task).get());
        // runAsync's body ran on another thread, but map continued on the subscribing main thread.
        assertNotSame(main, workedOn.get());
        assertSame(main, continuedOn.get());

        // A Deferred's subscribers run when the Looper runs, not inside setValue.
        Deferred<Integer> deferred = new Deferred<>();
        AtomicInteger got = new AtomicInteger();
        deferred.getTask().subscribe(r -> got.set(r.get()));
        deferred.setValue(3);
        // got stays 0 until the idle below runs the queued subscriber.
        assertEquals(0, got.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got.get());
    }
}
