package tasks;

/**
 * The result of a completed task. get() returns the value, or throws the failure wrapped in a
 * com.zallevo.mobile.concurrent.AsyncException (undeclared, as a checked exception).
 */
public interface Outcome<T> {

    T get();
}
