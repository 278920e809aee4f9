/*
 * Tests WaitingQueue and SerialTaskQueue through Task2 results, waiting on them with await and
 * failure from TaskRulesTest. A take may name a timeout and a cancellation token; it ends with the
 * item, with a null Box when the timeout passes, or with a failure on cancel or cancelAll.
 * SerialTaskQueue must start each job only after the one before it has ended, whether with a value
 * or an error.
 */
package async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tasks.TaskRulesTest.await;
import static tasks.TaskRulesTest.failure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.log.Box;
import tasks.Async;
import tasks.CancellationTokenSource;
import tasks.Deferred;
import tasks.Task2;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueuesTest {

    @Test
    public void waitingQueueTakeTimeoutAndCancel() {
        WaitingQueue<String> queue = new WaitingQueue<>();

        // An item that arrives before the timeout wins; the timeout firing later is harmless.
        Task2<Box<String>> take = queue.take(30L, null);
        queue.put("a");
        assertEquals("a", await(take).get().value);
        // Waiting past the 30 timeout shows its late firing leaves nothing behind: the next take
        // on the empty queue still times out with null.
        await(Async.delay(60));

        assertNull(await(queue.take(20L, null)).get());
        queue.put("b");
        // A timeout of 0 still hands over an item that is already queued.
        assertEquals("b", await(queue.take(0L, null)).get().value);

        CancellationTokenSource source = new CancellationTokenSource();
        Task2<Box<String>> cancelled = queue.take(null, source.getToken());
        source.cancel("closed");
        assertEquals("closed", failure(cancelled).getMessage());

        Task2<Box<String>> timedOut = queue.take(10L, null);
        Task2<Box<String>> waiting = queue.take(null, null);
        // Two takes wait at once; the timed one ends with null while the untimed one keeps waiting
        // until cancelAll fails it.
        assertNull(await(timedOut).get());
        queue.cancelAll();
        assertTrue(failure(waiting) instanceof CancellationException);
    }

    @Test
    public void serialTaskQueueRunsOneAfterAnotherInOrderWhateverTheyEndWith() {
        SerialTaskQueue<Integer> queue = new SerialTaskQueue<>();
        List<Integer> started = new ArrayList<>();
        Deferred<Integer> first = new Deferred<>();
        Deferred<Integer> second = new Deferred<>();

        Task2<Integer> t1 = queue.enqueue(() -> {
            started.add(1);
            return first.getTask();
        });
        Task2<Integer> t2 = queue.enqueue(() -> {
            started.add(2);
            return second.getTask();
        });
        Task2<Integer> t3 = queue.enqueue(() -> {
            started.add(3);
            return Async.fromValue(3);
        });
        await(Async.delay(10));
        // Only job 1 has started, because its task is still pending.
        assertEquals(Arrays.asList(1), started);

        first.setError(new IOException());
        failure(t1);
        // Job 1 ending with an error still lets job 2 start; job 3 starts only once job 2 has a
        // value, so t3 is awaited first yet finishes after t2.
        assertEquals(Arrays.asList(1, 2), started);
        second.setValue(2);
        assertEquals(3, (int) await(t3).get());
        assertEquals(2, (int) await(t2).get());
        assertEquals(Arrays.asList(1, 2, 3), started);
    }
}
