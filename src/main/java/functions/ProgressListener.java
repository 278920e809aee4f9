package functions;

import functional.ThrowingConsumer;

/**
 * Receives progress values, such as the relay's progress from 0 to 1.
 */
public interface ProgressListener<T, E extends Exception> extends ThrowingConsumer<T, E> {
}
