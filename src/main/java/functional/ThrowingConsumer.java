package functional;

/**
 * Receives one value and may throw E. Observable subscribers, and the one-argument actions of the
 * other names (Callback, Observer, Action, ProgressListener), are this.
 */
public interface ThrowingConsumer<T, E extends Exception> {

    void invoke(T value) throws E;
}
