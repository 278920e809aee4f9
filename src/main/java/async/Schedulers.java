/*
 * Resolves the calling thread's scheduler: the one running the current task, else a new one on the
 * thread's Looper, else null.
 */
package async;

import java.util.concurrent.Executor;

import tasks.Scheduler;

public class Schedulers
{
    private static ThreadLocalSchedulerProvider provider = new ThreadLocalSchedulerProvider();

    public static Scheduler current()
    {
        Scheduler scheduler = provider.current();
        if (scheduler != null)
            return scheduler;

        // Builds a fresh looper executor and scheduler on each call where no scheduler is current.
        Executor executor = LooperExecutor.createLooperExecutor();
        if (executor != null)
            return fromExecutor(executor);

        return null;
    }

    public static Scheduler fromExecutor(Executor executor)
    {
        return provider.create(executor);
    }
}
