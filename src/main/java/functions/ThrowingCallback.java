package functions;

/**
 * The progress callback of ServiceRequests; it is handed on as a {@link ProgressListener}.
 */
public interface ThrowingCallback<T, E extends Exception> extends ProgressListener<T, E> {
}
