package async;

import functions.Supplier;
import tasks.Async;
import tasks.Task2;

/**
 * Runs the enqueued tasks one at a time, in the order they were enqueued: each factory is called
 * once the task before it has ended, however it ended.
 */
public class SerialTaskQueue<T> {

    private Task2<?> last = Async.completedVoid();

    public synchronized Task2<T> enqueue(Supplier<Task2<T>, ? extends RuntimeException> taskFactory) {

        Task2<T> next = last.flatMapResult(ignored -> taskFactory.invoke());
        last = next;
        return next;
    }
}
