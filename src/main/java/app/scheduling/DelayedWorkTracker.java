package app.scheduling;

import workmodel.StatusCodec;

import java.util.HashMap;
import java.util.Map;

import workcore.Logger;
import workcore.RecordWriter;

public class DelayedWorkTracker {

    static final String TAG = Logger.tagFor("DelayedWorkTracker");

    final WorkRunner scheduler;

    private final RecordWriter executor;

    private final Map<String, Runnable> pendingRunnables;

    public DelayedWorkTracker(WorkRunner scheduler, RecordWriter executor) {
        this.scheduler = scheduler;
        this.executor = executor;

        this.pendingRunnables = new HashMap<>();
    }

    public void schedule(final StatusCodec status) {
        // Drop any runnable already pending for this id, so scheduling the same work again
        // replaces the earlier post instead of running the work twice.
        Runnable currentRunnable = pendingRunnables.remove(status.id);
        if(currentRunnable != null) {
            executor.remove(currentRunnable);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", status.id));
                scheduler.run(status);
            }
        };
        pendingRunnables.put(status.id, runnable);

        long now = System.currentTimeMillis();
        // Milliseconds until the due time: due 5000 ms from now gives 5000. It is negative when
        // the due time has already passed.
        long delay = status.getDueTime() - now;
        executor.postDelayed(delay, runnable);
    }

    /**
     * An id with nothing pending is ignored.
     */
    public void cancel(String workSpecId) {
        Runnable pendingRunnable = pendingRunnables.remove(workSpecId);
        if(pendingRunnable != null) {
            executor.remove(pendingRunnable);
        }
    }
}
