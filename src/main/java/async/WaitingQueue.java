package async;

import app.log.Box;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;

import tasks.Async;
import tasks.CancellationRegistration;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.Deferred;
import tasks.Scheduler;
import tasks.Task2;

// queue which holds values in advance
// if no values are found, it stores the task +cancellation until a value is added
public class WaitingQueue<T>
{
    private final LinkedList<T> items = new LinkedList<>();
    private final LinkedList<Deferred<Box<T>>> waiters = new LinkedList<>();
    /**
     * This one monitor guards both lists.
     */
    private final Object lock = items;

    /**
     * Waiters completed by cancellation or timeout stay listed until they reach the head and are
     * pruned here.
     */
    private void removeCompletedWaiters()
    {
        while (true)
        {
            Deferred<Box<T>> deferred = waiters.peek();
            if (deferred == null || !deferred.isCompleted()) break;
            waiters.remove();
        }
    }

    // clears stored values and cancels all pending dequeues
    public void cancelAll()
    {
        List<Deferred<Box<T>>> deferreds;
        synchronized (lock)
        {
            removeCompletedWaiters();

            items.clear();

            deferreds = new ArrayList<>(waiters.size());
            while (true)
            {
                Deferred<Box<T>> deferred = waiters.poll();
                if (deferred == null)
                    break;

                deferreds.add(deferred);
            }
        }

        // Completed outside the lock, so code run on completion does not hold it.
        for (Deferred<Box<T>> deferred : deferreds)
            deferred.trySetError(new CancellationException("Pending dequeues have been cancelled."));
    }

    // returns a task resolving with the next value when available
    // if cancellationToken has been cancelled or timeout has expired,
    // the task throws CancellationException or resolves with null, respectively
    public Task2<Box<T>> take(Long timeoutMillis, final CancellationToken cancellationToken)
    {
        final Deferred<Box<T>> deferred;

        synchronized (lock)
        {
            removeCompletedWaiters();

            // Values are boxed so that a stored null differs from the null returned on timeout.
            if (!items.isEmpty())
                return Async.fromValue(new Box<>(items.remove()));
            // A zero timeout only polls: it returns null at once instead of waiting.
            if (timeoutMillis != null && timeoutMillis == 0)
                return Async.fromValue(null);

            deferred = new Deferred<>();
            waiters.add(deferred);
        }

        CancellationRegistration registration = null;

        if (cancellationToken != null && cancellationToken != CancellationTokens.NONE)
        {
            registration =
                cancellationToken.register(() -> deferred.trySetError(new CancellationException(cancellationToken.getMessage())));
        }

        if (timeoutMillis != null)
        {
            Scheduler scheduler = Schedulers.current();
            scheduler.executeAfter(() -> deferred.trySetValue(null), timeoutMillis);
        }

        // we close registration to cancel when the task completes
        final CancellationRegistration fReg = registration;
        return deferred.getTask().onCompletion(() ->
        {
            if (fReg != null)
                fReg.close();
        });
    }

    public void put(T item)
    {
        Deferred<Box<T>> deferred;
        Box<T> box = null;
        boolean returned = false;
        do
        {
            deferred = null;
            synchronized (lock)
            {
                // Adding and then taking the head keeps FIFO order if older items are still stored.
                // An item whose waiter completed after it was removed goes back at the head.
                if (returned)
                    items.addFirst(item);
                else
                    items.add(item);
                returned = true;

                removeCompletedWaiters();

                if (!waiters.isEmpty())
                {
                    item = items.remove();
                    box = new Box<>(item);
                    deferred = waiters.remove();
                }
            }
        }
        // Completed outside the lock, as in cancelAll; a waiter that completed meanwhile refuses it.
        while (deferred != null && !deferred.trySetValue(box));
    }

}
