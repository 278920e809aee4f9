/*
 * A pool of exactly one resource built on WaitingQueue: the queue starts with one token, acquire
 * waits for it with no timeout until cancelled, and release puts it back for the next waiter.
 */
package async;

import tasks.CancellationToken;
import tasks.Task2;

public class ResourcePool
{
    public interface Releasable
    {
        void release();
    }

    private WaitingQueue<Void> queue = new WaitingQueue<>();

    public ResourcePool()
    {
        queue.put(null);// single resource
    }

    public Task2<Releasable> acquire(CancellationToken token)
    {
        return queue.take(null, token).withValue(new Releasable()
        {
            private boolean released;

            @Override
            public void release()
            {
                // A second release would add a second token and admit two holders at once.
                if (released)
                    throw new IllegalStateException();
                released = true;

                queue.put(null);
            }
        });
    }
}
