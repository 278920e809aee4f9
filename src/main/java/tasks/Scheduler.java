/*
 * Runs work now or after a delay; false means refused.
 */
package tasks;

public interface Scheduler {

    boolean execute(Runnable task);

    boolean executeAfter(Runnable task, long amountMillis);
}
