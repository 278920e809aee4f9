package functional;

/**
 * A subscriber that throws no checked exception.
 */
public interface Observer<T> extends ThrowingConsumer<T, RuntimeException> {
}
