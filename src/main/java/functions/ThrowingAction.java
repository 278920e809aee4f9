package functions;

/**
 * The same action as {@link Action}, under the name WebSocketLogging uses.
 */
public interface ThrowingAction<E extends Exception> extends Action<E> {
}
