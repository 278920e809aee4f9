package app.functions;

/**
 * The mapping of {@link functions.Function} under this package's name, as the codecs use it.
 */
public interface Function<A, R, E extends Exception> extends functions.Function<A, R, E> {
}
