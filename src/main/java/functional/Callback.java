package functional;

/**
 * A subscriber under the name that Observable.observe takes.
 */
public interface Callback<T, E extends Exception> extends ThrowingConsumer<T, E> {
}
