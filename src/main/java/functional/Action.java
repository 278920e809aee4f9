package functional;

/**
 * A one-argument action, such as MessageCodec's body writer.
 */
public interface Action<T, E extends Exception> extends ThrowingConsumer<T, E> {
}
