package functions;

/**
 * An action without arguments that may throw E: Task2.onCompletion, CancellationToken.register and
 * Async.runActionAsync take it.
 */
public interface Action<E extends Exception> {

    void invoke() throws E;
}
