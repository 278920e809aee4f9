package functional;

/**
 * The mapping of {@link functions.Function} under this package's name.
 */
public interface Function<A, R, E extends Exception> extends functions.Function<A, R, E> {
}
