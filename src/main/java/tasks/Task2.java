package tasks;

import com.zallevo.mobile.concurrent.AsyncException;

import functions.Action;
import functions.Function;
import functions.Supplier;

/**
 * A result that arrives later. subscribe delivers the outcome once it is set, and get() on a
 * failed outcome throws.
 */
public interface Task2<T> {

    <TNext> Task2<TNext> map(Function<? super T, TNext, ? extends Exception> mapping);

    <TNext> Task2<TNext> flatMap(Function<? super T, Task2<TNext>, ? extends Exception> mapping);

    <TNext> Task2<TNext> flatMapResult(Function<Outcome<? extends T>, Task2<TNext>, ? extends Exception> mapping);

    void dispose();

    /**
     * Get the result or null if not completed.
     *
     * Do not use this method to check if the task has completed. Use {@link #subscribe(Callback)} instead, since the
     * result may not yet have been set.
     */
    Outcome<? extends T> getResult();

    <TConvert> Task2<TConvert> withValue(TConvert value);

    void subscribe(Callback<? super T> callback);

    Task2<T> ensure(Supplier<Task2<Void>, ? extends Exception> action);

    Task2<Void> toVoid();

    Task2<T> onCompletion(Action<? extends Exception> consumer);

    Task2<T> withCancellation(CancellationToken cancellationToken, boolean checkBefore);

    <TNext> Task2<TNext> mapResult(Function<Outcome<? extends T>, TNext, ? extends Exception> mapping);

    /**
     * Handlers receive the AsyncException that a failed outcome's get() throws, with the original
     * error inside.
     */
    Task2<T> catchAsync(Function<AsyncException, Task2<T>, RuntimeException> catchWith);

    Task2<T> recoverValue(Function<AsyncException, T, ? extends Exception> handler);
}
