/*
 * Turns Executors into Schedulers that mark themselves as the thread's current scheduler while
 * their tasks run. wrapExecutor adapts an Executor, turning rejection into a logged false return
 * and routing delayed work through one shared Timer. create optionally hands that to the
 * interceptor, then wraps the result so each task sets currentScheduler for its run and restores
 * the previous value afterwards. current reads that thread-local, which is how Schedulers.current
 * finds the scheduler of the running task.
 */
package async;

import app.log.LogFacade;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import tasks.Scheduler;

public class ThreadLocalSchedulerProvider
{
    private static final String loggingTag = "ThreadLocalAsyncSchedulerProvider";

    /**
     * One daemon timer thread serves every delay; it only hands each task to its executor, so the
     * work itself runs on the executor.
     */
    private static final Timer timer = new Timer("ThreadLocalAsyncSchedulerProviderTimer", true);

    private static Scheduler wrapExecutor(final Executor executor)
    {
        return new Scheduler()
        {
            @Override
            public boolean execute(Runnable runnable)
            {
                try
                {
                    executor.execute(runnable);
                    return true;
                }
                catch (RejectedExecutionException e)
                {
                    LogFacade.warnWithThrowable(loggingTag, "Couldn't schedule operation.", e);
                    return false;
                }
            }

            @Override
            public boolean executeAfter(final Runnable runnable, final long delayMillis)
            {
                // A zero or negative delay goes straight to execute, so the caller gets its real
                // rejection result.
                if (delayMillis <= 0)
                    return execute(runnable);

                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        execute(runnable);
                    }
                }, delayMillis);

                // Delayed work reports success up front; a rejection at fire time is only logged
                // by execute on the timer thread.
                return true;
            }
        };
    }

    private SchedulerWrapper interceptor;
    private final ThreadLocal<Scheduler> currentScheduler = new ThreadLocal<>();

    public Scheduler current()
    {
        return currentScheduler.get();
    }

    public Scheduler create(Executor executor)
    {
        Scheduler executorScheduler = wrapExecutor(executor);
        // Read once into a local so the null check and the wrap call use the same interceptor.
        SchedulerWrapper interceptorLocal = interceptor;
        final Scheduler scheduler =
                interceptorLocal != null ? interceptorLocal.wrap(executorScheduler, executor.toString()) : executorScheduler;

        // This outer scheduler, not the inner one, is what tasks see as current, so work they
        // schedule through current goes through the same wrapping again.
        return new Scheduler()
        {
            private void runAsCurrent(Runnable runnable)
            {
                Scheduler previousScheduler = currentScheduler.get();
                try
                {
                    currentScheduler.set(this);
                    runnable.run();
                }
                finally
                {
                    // Restored in finally so a throwing task, or one run inline inside another,
                    // leaves the thread's previous scheduler in place.
                    currentScheduler.set(previousScheduler);
                }
            }

            private void runAsCurrentAfter(Runnable runnable)
            {
                Scheduler previousScheduler = currentScheduler.get();
                try
                {
                    currentScheduler.set(this);
                    runnable.run();
                }
                finally
                {
                    currentScheduler.set(previousScheduler);
                }
            }

            @Override
            public boolean execute(final Runnable runnable)
            {
                // The marking happens inside the runnable handed on, so currentScheduler is set on
                // whichever thread finally runs it.
                return scheduler.execute(() -> runAsCurrent(runnable));
            }

            @Override
            public boolean executeAfter(final Runnable runnable, final long delayMillis)
            {
                return scheduler.executeAfter(() -> runAsCurrentAfter(runnable), delayMillis);
            }
        };
    }
}
