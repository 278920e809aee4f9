package functions;

/**
 * Produces a value and may throw E. Also imported as functional.Supplier, which extends this one.
 */
public interface Supplier<T, E extends Exception> {

    T invoke() throws E;
}
