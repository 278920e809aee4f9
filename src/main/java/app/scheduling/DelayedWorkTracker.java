/*
 * Delays handing work specs to a scheduler until their next run time, keeping one pending runnable
 * per work id. Scheduling a spec again cancels its earlier runnable before posting a new one.
 * Cancelling removes and cancels the pending runnable for that id.
 */
package app.scheduling;

import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.Scheduler;

public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final Scheduler scheduler;

    private final RunnableScheduler executor;

    private final Map<String, Runnable> pendingRunnables;

    public DelayedWorkTracker(Scheduler scheduler, RunnableScheduler executor) {
        this.scheduler = scheduler;
        this.executor = executor;

        this.pendingRunnables = new HashMap<>();
    }

    public void schedule(final WorkSpec status) {
        // Removing first keeps at most one pending runnable per id. An unknown id yields null, and
        // nothing is cancelled.
        Runnable currentRunnable = pendingRunnables.remove(status.id);
        if(currentRunnable != null) {
            executor.cancel(currentRunnable);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", status.id));
                scheduler.schedule(status);
            }
        };
        pendingRunnables.put(status.id, runnable);

        long now = System.currentTimeMillis();
        // The delay is the gap until the next run time. A run due at now plus 5000 gives 5000, and
        // a run time already past gives a negative value.
        long delay = status.calculateNextRunTime() - now;
        executor.scheduleWithDelay(delay, runnable);
    }

    public void cancel(String workSpecId) {
        Runnable pendingRunnable = pendingRunnables.remove(workSpecId);
        // Unknown or already removed ids are ignored.
        if(pendingRunnable != null) {
            executor.cancel(pendingRunnable);
        }
    }
}
