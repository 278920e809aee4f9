package functional;

/**
 * A stream of values. Callers subscribe under two names, subscribe and observe, which are the
 * same operation; an implementation overrides one of them and the other delegates to it.
 * common.Observable and reactive.Observable are this type too.
 */
public interface Observable<T> {

    default Cancelable2 subscribe(ThrowingConsumer<T, ? extends RuntimeException> subscriber) {
        return observe(subscriber::invoke);
    }

    default Cancelable2 observe(Callback<T, ? extends RuntimeException> callback) {
        return subscribe((ThrowingConsumer<T, ? extends RuntimeException>) callback);
    }
}
