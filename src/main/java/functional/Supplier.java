package functional;

/**
 * The supplier of {@link functions.Supplier} under this package's name.
 */
public interface Supplier<T, E extends Exception> extends functions.Supplier<T, E> {
}
