/*
 * Receives a finished task's Outcome, either a value or a failure.
 */
package tasks;

public interface Callback<T> {

    void onResult(Outcome<? extends T> result);
}
