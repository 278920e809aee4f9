/*
 * Runs calls one after another so each starts at least cooldownMillis after the previous one
 * finished, and caps how many may be outstanding. A new call chains behind the latest pending call
 * plus a cooldown delay or, when none is pending, waits out whatever is left of the last cooldown.
 * onCallCompleted then updates the count, the cooldown end and the pending call.
 */
package async;

import functions.Function;
import functions.Supplier;
import tasks.Async;
import tasks.CancellationToken;
import tasks.Outcome;
import tasks.Task2;

public class ThrottledCall
{
    private Task2<?> pendingCall;
    /**
     * Wall-clock time before which a new call with nothing pending must wait.
     */
    private long cooldownEnd = 0;
    private final long cooldownMillis;
    private final int maxWaiting;
    private int waitingCount = 0;

    public ThrottledCall(long cooldownMillis, int maxWaiting)
    {
        this.cooldownMillis = cooldownMillis;
        this.maxWaiting = maxWaiting;
    }

    private Task2 createFreshCall(Outcome ignore)
    {
        return Async.delay(cooldownMillis);
    }

    private static Task2 invokeSupplier(Supplier<? extends Task2, ? extends RuntimeException> func, Void ignore)
    {
        return (Task2)func.invoke();
    }

    private void onCallCompleted(final Task2 completedTask)
    {
        waitingCount--;
        // The cooldown is measured from when a call completes, not from when it started.
        cooldownEnd = System.currentTimeMillis() + cooldownMillis;
        // Cleared only if no later call has replaced it, so new calls keep chaining behind the
        // newest one.
        if (pendingCall == completedTask)
            pendingCall = null;
    }

    public <T> Task2<T> call(final Supplier<? extends Task2<T>, RuntimeException> func, CancellationToken token)
    {
        // Calls are accepted while the outstanding count is at most maxWaiting; with maxWaiting 2,
        // counts 0, 1 and 2 are accepted and a fourth concurrent call fails.
        if (waitingCount > maxWaiting)
            return Async.fromException(new IllegalStateException("too many waiting calls"));

        Task2<?> baseTask = pendingCall;
        final Task2 instigatingTask;
        if (baseTask != null)
            instigatingTask = baseTask.flatMapResult(this::createFreshCall).withCancellation(token, true);
        else
        {
            long currentTime = System.currentTimeMillis();
            long wakeTime = cooldownEnd;
            // Example: at time 5000 with cooldownEnd 5300 the call waits 300 ms; once cooldownEnd
            // has passed it proceeds at once.
            instigatingTask = wakeTime > currentTime
                ? Async.delayCancellable(wakeTime - currentTime, token)
                : Async.completedVoid();
        }

        Task2<T> nextTask = instigatingTask.flatMap((Function<Void, Task2, Exception>) ignore -> invokeSupplier(func, ignore));

        // Increase the waiting count only when a call will be made.
        waitingCount++;

        pendingCall = nextTask;
        return nextTask.onCompletion(() -> onCallCompleted(nextTask));
    }

}
